package com.renrolix.blackbox.raastatourguide.db

import com.renrolix.blackbox.raastatourguide.items.categories.Category
import com.renrolix.blackbox.raastatourguide.items.categories.SubCategory
import com.renrolix.blackbox.raastatourguide.model.realm.SubCategoryTable

/**
 * Keeps in memory the categories and sub-categories that Home reads, for the add and edit forms.
 * A record whose id is already held replaces the old one.
 */
class DBController private constructor() {
    private val categoryRows = LinkedHashMap<String?, Category>()
    private val subCategoryRows = LinkedHashMap<String?, SubCategoryTable>()

    val categories: List<Category>
        get() = ArrayList(categoryRows.values)

    fun getSubCategories(catId: String?): List<SubCategoryTable> =
            subCategoryRows.values.filter { it.catId == catId }

    fun addCategory(category: Category) {
        categoryRows[category.catId] = category
    }

    fun addSubCategory(subCategory: SubCategory) {
        subCategoryRows[subCategory.subCatId] = subCategory
    }

    companion object {
        private val instance = DBController()

        fun getInstance() = instance
    }
}
