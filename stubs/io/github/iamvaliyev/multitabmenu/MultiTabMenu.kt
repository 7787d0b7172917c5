// Stand-in for the MultiTabMenu library, which no registry here serves: a row of tabs, one for each
// entry of its adapter; a tap on a tab hands that entry to onCategorySelectedListener.
package io.github.iamvaliyev.multitabmenu

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ListAdapter
import io.github.iamvaliyev.multitabmenu.models.Category

class MultiTabMenu(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private val tabs = LinearLayout(context)

    var onCategorySelectedListener: OnCategorySelectedListener? = null

    var adapter: ListAdapter? = null
        set(value) {
            field = value
            tabs.removeAllViews()
            for (position in 0 until (value?.count ?: 0)) {
                val tab = value!!.getView(position, null, tabs)
                @Suppress("UNCHECKED_CAST")
                tab.setOnClickListener {
                    onCategorySelectedListener?.onCategorySelected(value.getItem(position) as Category<Any>)
                }
                tabs.addView(tab)
            }
        }

    init {
        addView(tabs)
    }

    interface OnCategorySelectedListener {
        fun onCategorySelected(category: Category<Any>?)

        fun OnSubCategorySelected(selected: Any)
    }
}
