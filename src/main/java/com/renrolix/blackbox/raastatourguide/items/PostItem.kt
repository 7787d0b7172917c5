/*
 * Carries one route through the FastAdapter lists and, through @Parcelize, through intents and
 * bundles. Binding fills the item_post row's ViewHolder with the title, text, author name and
 * category name. The other fields, such as route and points, only travel with the item, for
 * example to MapsActivity, which reads points.
 */
package com.renrolix.blackbox.raastatourguide.items

import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.renrolix.blackbox.raastatourguide.R
import kotlinx.android.parcel.Parcelize

/**
 * A route as a row of the lists; it travels in bundles and extras as a Parcelable.
 */
@Parcelize
class PostItem(
        var idFeed: String? = null,
        var title: String? = null,
        var description: String? = null,
        var photoAvatar: String? = null,
        var photoCover: String? = null,
        var categoryName: String? = null,
        var name: String? = null,
        var text: String? = null,
        var time: Long = 0,
        var route: String? = null,
        var points: String? = null
) : AbstractItem<PostItem, PostItem.ViewHolder>(), Parcelable {

    // Selection state is kept by this identifier, so it comes from the route's own id.
    override fun getIdentifier() = idFeed?.hashCode()?.toLong() ?: -1L

    /**
     * A view id is used here only as a distinct int, so every PostItem shares one view type and
     * rows recycle between them.
     */
    override fun getType() = R.id.post_title

    override fun getLayoutRes() = R.layout.item_post

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        // The super call lets the base item apply its own state, such as selection, before the
        // texts are set.
        super.bindView(holder, payloads)
        holder.title.text = title
        holder.text.text = text
        holder.author.text = name
        holder.category.text = categoryName
    }

    /**
     * The four TextViews are looked up once per inflated row, so rebinding needs no findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.post_title)
        val text: TextView = view.findViewById(R.id.post_text)
        val author: TextView = view.findViewById(R.id.post_author)
        val category: TextView = view.findViewById(R.id.post_category)
    }
}
