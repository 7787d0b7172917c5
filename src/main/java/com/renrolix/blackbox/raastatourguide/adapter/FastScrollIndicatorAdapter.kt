package com.renrolix.blackbox.raastatourguide.adapter

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.AbstractWrapAdapter

/**
 * The outermost wrap of the route lists; it inserts nothing.
 */
class FastScrollIndicatorAdapter<Item : IItem<*, *>> : AbstractWrapAdapter<Item>(ArrayList()) {

    override fun shouldInsertItemAtPosition(position: Int) = false

    override fun itemInsertedBeforeCount(position: Int) = 0
}
