package com.renrolix.blackbox.raastatourguide.items.categories

/**
 * A row of the sub-category table; catId names the category it belongs to.
 */
class SubCategory {
    var subCatId: String? = null
    var catId: String? = null
    var name: String = ""
}
