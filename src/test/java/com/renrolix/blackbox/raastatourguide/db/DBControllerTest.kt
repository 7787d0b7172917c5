/*
 * Checks that DBController, fetched through getInstance, keeps one record per id: adding a
 * category or sub-category under an id it already holds replaces the older one, so only the second
 * name of each loop pass survives.
 */
package com.renrolix.blackbox.raastatourguide.db

import com.renrolix.blackbox.raastatourguide.items.categories.Category
import com.renrolix.blackbox.raastatourguide.items.categories.SubCategory
import org.junit.Assert.assertEquals
import org.junit.Test

class DBControllerTest {

    @Test
    fun aRecordWithAnIdAlreadyHeldReplacesTheOldOne() {
        val db = DBController.getInstance()
        for (name in listOf("Bikes", "Cycling")) {
            db.addCategory(Category().apply { catId = "bike"; this.name = name })
            db.addSubCategory(SubCategory().apply { subCatId = "road"; catId = "bike"; this.name = "Road $name" })
        }
        // The catId here is different, so the last assertion also shows that getSubCategories
        // filters by catId.
        db.addSubCategory(SubCategory().apply { subCatId = "gravel"; catId = "other"; this.name = "Gravel" })
        assertEquals(listOf("Cycling"), db.categories.filter { it.catId == "bike" }.map { it.name })
        assertEquals(listOf("Road Cycling"), db.getSubCategories("bike").map { it.name })
    }
}
