/*
 * Runs Home under Robolectric and expects the route table to start with two routes, "City walk"
 * and "Hiking the ridge". It checks the header and FAB, the live route list, the category tabs,
 * and what a tap or long press on a row does. Lists are read from the shown ViewPostsFragment's
 * adapter. Each database write is followed by idle() before anything is asserted.
 */
package com.renrolix.blackbox.raastatourguide

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrolix.blackbox.raastatourguide.db.DBController
import com.renrolix.blackbox.raastatourguide.model.post.Route
import com.renrolix.blackbox.raastatourguide.view.fragments.ViewPostsFragment
import com.renrolix.blackbox.raastatourguide.view.views.HeaderView
import io.github.iamvaliyev.multitabmenu.MultiTabMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * This is a field initializer, and JUnit makes a new instance for each test method, so every
     * test starts its own activity.
     */
    private val activity = startMain()
    private val home = activity.shown<ViewPostsFragment>()
    private val list get() = activity.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * The titles come in adapter order, which is the order Home displays.
     */
    private fun titles() = home.mAdapter!!.adapterItems.map { it.title }

    @Test
    fun startShowsHomeWithItsHeaderAndFab() {
        val header = activity.findViewById<HeaderView>(R.id.toolbar_header_view)
        // The first child of HeaderView is its title view.
        assertEquals("Home", (header.getChildAt(0) as TextView).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)
    }

    @Test
    fun homeListsEveryRouteNewestFirstAndKeepsUp() {
        assertEquals(listOf("City walk", "Hiking the ridge"), titles())
        // push() makes a new key and the record's idFeed is set to that key; the new route must
        // then head the list with no reload.
        val ref = database.child("route").push()
        ref.setValue(Route().apply { idFeed = ref.key; title = "Lake loop"; route = "lake" })
        idle()
        assertEquals(listOf("Lake loop", "City walk", "Hiking the ridge"), titles())
    }

    @Test
    fun aClosedHomeHearsNoMoreChanges() {
        // A second, separate activity is built, so its Home can be checked after destroy while the
        // field's activity keeps running.
        val closing = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val closedHome = closing.get().shown<ViewPostsFragment>()
        closing.destroy()
        // Renaming route -00002 after destroy must not reach the closed Home, whose list keeps the
        // old titles.
        database.child("route/-00002/title").setValue("Night walk")
        idle()
        assertEquals(listOf("City walk", "Hiking the ridge"), closedHome.mAdapter!!.adapterItems.map { it.title })
    }

    @Test
    fun eachCategoryHasATabThatKeepsItsRoutes() {
        // The tab strip is the MultiTabMenu's first child, holding one TextView per tab.
        val tabs = activity.findViewById<MultiTabMenu>(R.id.multiTabMenu).getChildAt(0) as ViewGroup
        fun tabTitles() = (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() }
        val tabTitles = tabTitles()
        // These are compared as sets because tab order is not asserted.
        assertEquals(setOf("Hiking", "City"), tabTitles.toSet())
        assertEquals(setOf("Hiking", "City"), DBController.getInstance().categories.map { it.name }.toSet())
        // Sub-categories of c1 come back in the order DBController received them, since it filters
        // its insertion-ordered map.
        assertEquals(listOf("Mountains", "Forest"), DBController.getInstance().getSubCategories("c1").map { it.name })

        // Choosing the Hiking tab narrows the list to that category's routes.
        tabs.getChildAt(tabTitles.indexOf("Hiking")).performClick()
        idle()
        assertEquals(listOf("Hiking the ridge"), titles())

        // Renaming category c2 must rename its tab in place; the sub_category write that follows
        // must not add a tab either, hence the size check of 2.
        database.child("category/c2/name").setValue("Town")
        idle()
        database.child("sub_category/s3/name").setValue("Harbour")
        idle()
        assertEquals(setOf("Hiking", "Town"), tabTitles().toSet())
        assertEquals(2, tabTitles().size)
    }

    @Test
    fun aTappedRouteOpensInMapsOrElseTheStorePage() {
        // Row 0 is route -00002. The VIEW intent's data must be that route's stored URL with the
        // maps key string appended.
        list.row(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(read("route/-00002/route").getValue(String::class.java) + activity.getString(R.string.google_maps_key), opened.dataString)

        // This registers the store page for the maps app and turns on activity checks, so only the
        // store intent resolves. The second tap must then fall back to a toast and the store page.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        shadowOf(activity.application).checkActivities(true)
        list.row(0).performClick()
        assertEquals("Google Maps is not Installed", ShadowToast.getTextOfLatestToast())
        assertEquals(store.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun aLongPressLikesARouteAndTheNextTakesTheLikeBack() {
        // The first long press writes true under like/-00002/user1; the second must remove that
        // child again.
        list.row(0).performLongClick()
        idle()
        assertEquals(true, read("like/-00002/user1").getValue(Boolean::class.java))
        list.row(0).performLongClick()
        idle()
        assertFalse(read("like/-00002").hasChild("user1"))
    }
}
