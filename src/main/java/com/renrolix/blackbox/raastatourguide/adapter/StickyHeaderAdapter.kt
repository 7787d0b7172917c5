package com.renrolix.blackbox.raastatourguide.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.mikepenz.fastadapter.AbstractAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.AbstractWrapAdapter
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

/**
 * Wraps a list of routes and gives each run of routes of one category a sticky header with its
 * name.
 */
class StickyHeaderAdapter<Item : IItem<*, *>> : AbstractWrapAdapter<Item>(ArrayList()),
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    override fun shouldInsertItemAtPosition(position: Int) = false

    override fun itemInsertedBeforeCount(position: Int) = 0

    private fun category(position: Int) =
            ((adapter as AbstractAdapter<*>).fastAdapter.getItem(position) as? PostItem)?.categoryName

    // A negative id draws no header, so the name's hash is taken as an unsigned number.
    override fun getHeaderId(position: Int) = category(position)?.hashCode()?.toLong()?.and(0xffffffffL) ?: -1L

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header, parent, false)) {}

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = category(position)
    }
}
