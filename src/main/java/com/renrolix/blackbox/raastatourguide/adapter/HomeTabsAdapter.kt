/*
 * Renders each Cat of Home's tabs as one TextView, with the category's icon drawn left of its
 * title. A recycled view is reused only if it is already a TextView; padding and gravity are set
 * again on every call.
 */
package com.renrolix.blackbox.raastatourguide.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renrolix.blackbox.raastatourguide.model.multitab.Cat

/**
 * Home's tabs: each shows its category's icon and title.
 */
class HomeTabsAdapter(context: Context, cats: List<Cat>) : ArrayAdapter<Cat>(context, 0, cats) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val tab = convertView as? TextView ?: TextView(context)
        val cat = getItem(position)
        tab.text = cat.title
        // The icon is a drawable resource id; the zeros leave the top, right and bottom empty.
        tab.setCompoundDrawablesWithIntrinsicBounds(cat.icon, 0, 0, 0)
        tab.compoundDrawablePadding = 8
        tab.gravity = Gravity.CENTER_VERTICAL
        tab.setPadding(16, 16, 16, 16)
        return tab
    }
}
