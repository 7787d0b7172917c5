/*
 * Reads and writes strings in the default shared preferences of the context passed to each call,
 * so no context is held. Instances come only from Factory.create(). A missing key reads as null.
 * Writes use apply, which commits in the background.
 */
package com.renrolix.blackbox.raastatourguide.util

import android.content.Context
import android.preference.PreferenceManager

/**
 * The app's shared preferences.
 */
class Preferences private constructor() {

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun putString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    object Factory {
        fun create() = Preferences()
    }
}
