/*
 * Builds its two TextViews in code and stacks them vertically, with the title larger. bindTo,
 * which MainActivity's setHeader calls, replaces both texts at once.
 */
package com.renrolix.blackbox.raastatourguide.view.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The toolbar's title with a subtitle under it; an empty subtitle is hidden.
 */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)

    init {
        orientation = VERTICAL
        titleView.textSize = 20f
        addView(titleView)
        addView(subtitleView)
    }

    fun bindTo(title: String, subtitle: String) {
        titleView.text = title
        subtitleView.text = subtitle
        // GONE rather than INVISIBLE, so an empty subtitle takes no space and the title stands
        // alone.
        subtitleView.visibility = if (subtitle.isEmpty()) GONE else VISIBLE
    }
}
