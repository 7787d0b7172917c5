package com.renrolix.blackbox.raastatourguide.model.realm

import com.renrolix.blackbox.raastatourguide.items.categories.SubCategory

/**
 * The cached sub-category rows are the records read from the sub-category table.
 */
typealias SubCategoryTable = SubCategory
