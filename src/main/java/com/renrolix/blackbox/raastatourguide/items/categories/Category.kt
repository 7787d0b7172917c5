package com.renrolix.blackbox.raastatourguide.items.categories

/**
 * A row of the category table.
 */
class Category {
    var catId: String? = null
    var name: String = ""
}
