/*
 * Checks MainActivity's toolbar search and its My Posts screen. The search button opens
 * SearchResultsFragment, and each query change, forwarded through MainActivity's listener,
 * refilters its list by title or text regardless of case; blank text empties it. My Posts must
 * list only the signed-in user's route, open MapsActivity with that post on a tap, and stop
 * updating once it is left.
 */
package com.renrolix.blackbox.raastatourguide

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.view.activity.MapsActivity
import com.renrolix.blackbox.raastatourguide.view.fragments.MyPostsFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.SearchResultsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchAndMyPostsTest {
    /**
     * Built per test instance, so each test starts from a fresh activity.
     */
    private val activity = startMain()

    @Test
    fun searchListsTheRoutesWhoseTitleOrTextHoldsTheTextAndBlankClears() {
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Clicking the search button fires the SearchView's search-click listener, which puts the
        // results screen in place.
        search.findViewById<View>(android.support.v7.appcompat.R.id.search_button).performClick()
        idle()
        val results = activity.shown<SearchResultsFragment>()
        fun titles() = results.mAdapter!!.adapterItems.map { it.title }

        search.setQuery(" ", false)
        idle()
        // Upper-case "WALK" still matches "City walk", so matching ignores case.
        search.setQuery("WALK", false)
        idle()
        assertEquals(listOf("City walk"), titles())
        // Two changes come with no idle between them, and the list must show the result for the
        // last one. "peaks" does not occur in the title "Hiking the ridge", so the match must come
        // from the route's text.
        search.setQuery("pea", false)
        search.setQuery("peaks", false)
        idle()
        assertEquals(listOf("Hiking the ridge"), titles())
        search.setQuery(" ", false)
        idle()
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun myPostsListsTheUsersRoutesAndATapOpensItsMap() {
        shadowOf(activity).clickMenuItem(R.id.action_my_posts)
        idle()
        val myPosts = activity.shown<MyPostsFragment>()
        assertEquals(listOf("Hiking the ridge"), myPosts.mAdapter!!.adapterItems.map { it.title })

        activity.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, map.component!!.className)
        // The extra is the tapped route, -00001, as a PostItem.
        assertEquals("-00001", map.getParcelableExtra<PostItem>("post")!!.idFeed)

        // After Back leaves My Posts, a rename of its route must not reach that fragment's list.
        activity.onBackPressed()
        idle()
        database.child("route/-00001/title").setValue("Ridge at dawn")
        idle()
        assertEquals(listOf("Hiking the ridge"), myPosts.mAdapter!!.adapterItems.map { it.title })
    }
}
