package com.renrolix.blackbox.raastatourguide.model.multitab

import io.github.iamvaliyev.multitabmenu.models.Category

/**
 * A tab of Home: a category with its icon and sub-categories.
 */
class Cat(val icon: Int, val title: String) : Category<SubCat> {
    val subCats = ArrayList<SubCat>()

    fun add(subCat: SubCat) {
        subCats.add(subCat)
    }
}
