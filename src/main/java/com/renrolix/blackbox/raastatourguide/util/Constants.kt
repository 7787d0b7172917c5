package com.renrolix.blackbox.raastatourguide.util

object Constants {
    const val CLEAR_BACK_STACK = true
    const val REPLACE = true

    const val TABLE_ROUTE = "route"
    const val TABLE_LIKE = "like"
    const val TABLE_CATEGORY = "category"
    const val TABLE_SUB_CATEGORY = "sub_category"

    /** The signed-in user's id in the shared preferences. */
    const val SP_USER_ID = "user_id"
}
