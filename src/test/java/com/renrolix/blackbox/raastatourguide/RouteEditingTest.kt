/*
 * Drives route editing under Robolectric, from Home or My Posts into MapsActivity, through taps on
 * the map, to CreateRouteActivity or EditActivity saving into the route table. next() builds
 * whichever activity the previous one last started, from that same intent, so extras travel as
 * they do in the app. The tests check the validation snackbars, the stored points and directions
 * URL, and whether the screen finishes after a save. The firebase.name property that one test sets
 * is cleared after every test.
 */
package com.renrolix.blackbox.raastatourguide

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.model.post.Route
import com.renrolix.blackbox.raastatourguide.view.activity.CreateRouteActivity
import com.renrolix.blackbox.raastatourguide.view.activity.EditActivity
import com.renrolix.blackbox.raastatourguide.view.activity.MapsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RouteEditingTest {

    /**
     * The reified T names the expected activity class. nextStartedActivity takes the intent off
     * the shadow's queue, so each call consumes the next started activity.
     */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val activity = Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()
        idle()
        return activity
    }

    /** A tap on the map at a fraction of its width and height. */
    private fun tap(maps: MapsActivity, x: Float, y: Float) {
        // The touch goes to the map fragment's root view; x and y scale its current size, so 0.5,
        // 0.5 is the center.
        val map = maps.supportFragmentManager.findFragmentById(R.id.map)!!.view!!
        val time = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, map.width * x, map.height * y, 0))
    }

    /**
     * Returns the snackbar text, or null when none is shown, so a test can tell a refused save
     * from an accepted one.
     */
    private fun save(activity: Activity, name: String): CharSequence? {
        activity.findViewById<EditText>(R.id.edit_post_name).setText(name)
        activity.findViewById<View>(R.id.btn_save).performClick()
        idle()
        return activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text
    }

    /**
     * Every route record, read in the table's child order.
     */
    private fun routes() = read("route").children.map { it.getValue(Route::class.java)!! }

    @After
    fun signInAsBefore() {
        // Clears the property that the first test sets, so later tests see the account's usual
        // name.
        System.clearProperty("firebase.name")
    }

    @Test
    fun aNewRouteIsSavedWithItsPointsAndTheAppGoesHome() {
        // an account without a display name
        System.setProperty("firebase.name", "")
        val main = startMain()
        main.findViewById<View>(R.id.fab).performClick()
        val maps = next<MapsActivity>(main)
        // Two taps give two points, the origin and the destination; with no point between them the
        // URL gets no waypoints part.
        tap(maps, 0.25f, 0.25f)
        tap(maps, 0.75f, 0.5f)
        maps.findViewById<View>(R.id.btn_next).performClick()
        val create = next<CreateRouteActivity>(maps)

        // An empty name is refused with a snackbar and nothing is written, so the table still
        // holds its two routes.
        assertEquals("Route Name Required!", save(create, ""))
        assertEquals(2, routes().size)

        save(create, "Lake loop")
        val saved = routes().single { it.title == "Lake loop" }
        // The saved route must carry the signed-in id and, because the display name is empty, no
        // name.
        assertEquals("user1", saved.idUser)
        assertEquals(null, saved.name)
        // Each point is "latitude,longitude" in tap order, and the points are joined by ";" as
        // MapsActivity builds them.
        assertEquals("45.0,-90.0;0.0,90.0", saved.points)
        // The URL ends in "key=" as directions() leaves it; the key is appended only when a list
        // opens the route.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=45.0,-90.0&destination=0.0,90.0&key=", saved.route)
        // The new route must be the table's last child, with its own key stored as idFeed.
        assertEquals(read("route").children.last().child("idFeed").getValue(String::class.java), saved.idFeed)
        // After a save the flow returns to MainActivity and CreateRouteActivity finishes.
        assertEquals(MainActivity::class.java.name, shadowOf(create).nextStartedActivity.component!!.className)
        assertTrue(create.isFinishing)
    }

    @Test
    fun anEditedRouteIsSavedWithItsNewPoint() {
        val main = startMain()
        // My Posts shows only the signed-in user's routes, and its first row here is route -00001.
        shadowOf(main).clickMenuItem(R.id.action_my_posts)
        idle()
        main.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        val maps = next<MapsActivity>(main)
        // One tap adds a third point after the two stored ones, so the old last point becomes a
        // waypoint: origin 46.5,8.0, waypoint 46.6,8.1, destination 0.0,0.0.
        tap(maps, 0.5f, 0.5f)
        maps.findViewById<View>(R.id.btn_next).performClick()
        val create = next<CreateRouteActivity>(maps)
        // In edit mode the form is prefilled from the post passed along.
        assertEquals("Hiking the ridge", create.findViewById<EditText>(R.id.edit_post_name).text.toString())

        // When editing, an empty field gets a different message than when creating.
        assertEquals("Title Required!", save(create, ""))
        save(create, "Ridge at dawn")
        val route = read("route/-00001").getValue(Route::class.java)!!
        assertEquals("Ridge at dawn", route.title)
        assertEquals("46.5,8.0;46.6,8.1;0.0,0.0", route.points)
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=46.5,8.0&destination=0.0,0.0&waypoints=46.6,8.1&key=", route.route)
        assertTrue(create.isFinishing)
    }

    @Test
    fun editActivitySavesThePostAndStaysOpen() {
        startMain()
        // Only idFeed, title and category are set, and the saved record must keep its category.
        val post = PostItem(idFeed = "-00002", title = "City walk", categoryName = "City")
        val edit = Robolectric.buildActivity(EditActivity::class.java, Intent().putExtra(EditActivity.EXTRA_POST, post)).setup().get()
        idle()
        save(edit, "Night walk")
        assertEquals("Night walk", read("route/-00002/title").getValue(String::class.java))
        assertEquals("City", read("route/-00002/categoryName").getValue(String::class.java))
        // Unlike CreateRouteActivity, EditActivity stays open after saving.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun leavingCreateRouteAsksFirst() {
        // These are the minimal extras CreateRouteActivity reads: an empty query and points, no
        // edit, and an empty post.
        val intent = Intent().putExtra("query", "").putExtra("points", "").putExtra("editPost", false).putExtra("post", PostItem())
        val create = Robolectric.buildActivity(CreateRouteActivity::class.java, intent).setup().get()
        // Each Back press must open the "go back" dialog before the chosen button is pressed.
        fun answer(button: Int) {
            create.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(create.getString(R.string.txt_go_back), dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
            dialog.getButton(button).performClick()
            idle()
        }
        // The negative button keeps the screen open; the positive one then finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(create.isFinishing)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(create.isFinishing)
    }
}
