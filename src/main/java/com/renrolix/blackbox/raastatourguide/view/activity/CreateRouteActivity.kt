/*
 * Hosts the screen for composing a post from a route. It reads a route query, points, an edit flag
 * and a post from the launching intent, then places either an AddPostFragment or an
 * EditPostFragment into the container view. Fragments call back through the FragmentInteraction
 * methods here to retitle the toolbar, show snackbars, report actions and pop or clear the
 * fragment back stack. Every transaction is pushed under the name held in TAG. Leaving by back key
 * or up arrow goes through a confirmation dialog, and a "done" action returns to MainActivity.
 */
package com.renrolix.blackbox.raastatourguide.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import com.renrolix.blackbox.raastatourguide.MainActivity
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.Utils
import com.renrolix.blackbox.raastatourguide.view.fragments.AddPostFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.BaseFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.EditPostFragment
import com.renrolix.blackbox.raastatourguide.view.views.HeaderView

import java.util.ArrayList

class CreateRouteActivity : AppCompatActivity(), BaseFragment.FragmentInteraction {

    /**
     * Callback that receives a selected image as a path string.
     */
    interface OnImageSelectedListener {
        fun onImageSelected(path: String)
    }

    val TAG = "CreateRouteActivity"

    /**
     * These members belong to the class, not to an instance, so every instance of this activity
     * shares them; setListener overwrites whatever listener was stored before.
     */
    companion object {
        var imageSelection: OnImageSelectedListener? = null
        var mSelected: List<Uri> = ArrayList()
        fun setListener(listener: OnImageSelectedListener) {
            imageSelection = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setUpActionBar()
        // All four extras are read and cast before the branch, so a null for any of them throws,
        // including the PostItem under "post" when only adding; editPost alone picks the fragment.
        val query = intent.extras!!.get("query") as String
        val points = intent.extras.get("points") as String
        val editPost = intent.extras.get("editPost") as Boolean
        val postItem = intent.extras.get("post") as PostItem
        if (!editPost) {
            val newFragment = AddPostFragment.newInstance(query, points)
            startFragment(newFragment, !Constants.CLEAR_BACK_STACK, Constants.REPLACE)
        } else {
            // The edit fragment gets the existing post along with the same query and points.
            val newFragment = EditPostFragment.newInstance(postItem, query, points)
            startFragment(newFragment, !Constants.CLEAR_BACK_STACK, Constants.REPLACE)
        }
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.visibility = View.GONE
    }


    /**
     * Replaces default back handling, so the back key never pops a fragment directly and only
     * opens the confirmation dialog.
     */
    override fun onBackPressed() {
        showBackDialog()
    }

    /**
     * Must run after setContentView, since it looks up views in the inflated layout; the title is
     * the app name with an empty subtitle until a fragment calls setHeader.
     */
    fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        val headerView = findViewById<HeaderView>(R.id.toolbar_header_view)
        val title = getString(R.string.app_name)
        val subTitle = ""
        headerView.bindTo(title, subTitle)
    }


    override fun showStartScreen() {}

    override fun setHeader(title: String, subtitle: String, backButton: Boolean) {
        supportActionBar!!.setDisplayHomeAsUpEnabled(backButton)
        val headerView = findViewById<HeaderView>(R.id.toolbar_header_view)
        headerView.bindTo(title, subtitle)
    }

    /**
     * popBackStack only queues a pop, so the count is read once and one pop is queued per entry;
     * with zero entries the range 0..-1 is empty and nothing happens.
     */
    override fun emptyBackStack() {
        for (i in 0..supportFragmentManager.backStackEntryCount - 1) {
            supportFragmentManager.popBackStack()
        }

    }

    /**
     * Only "done" is handled; any other action string is ignored.
     */
    override fun doAction(actionType: String) {
        if (actionType == "done") {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP removes activities above an existing MainActivity in the task so it
            // returns to the front, and finish() then closes this activity too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    override fun showSnackBar(message: String) {
        val view = findViewById<CoordinatorLayout>(R.id.main_content)
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    override fun finishFragment() {
        // Pops synchronously, so the previous fragment is back in the container when this returns.
        supportFragmentManager.popBackStackImmediate()
        supportFragmentManager.beginTransaction().commitAllowingStateLoss()
    }

    override fun startFragment(fragment: BaseFragment, clearBackstack: Boolean,
                               replace: Boolean) {
        // Skipped when the fragment now in the container has a class simple name equal to TAG;
        // otherwise the container's content is replaced and the change is recorded under TAG, so
        // with clearBackstack the inclusive pop by that name drops earlier entries first.
        if (!isPresentInBackStack(TAG)) {
            if (clearBackstack) supportFragmentManager.popBackStack(TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // Setting this activity as fragmentInteraction is what routes the fragment's header,
            // snackbar and navigation calls back here.
            fragment.fragmentInteraction = this
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(TAG)
                    .commitAllowingStateLoss()
        }

    }

    /**
     * With an empty back stack returns false without looking; if the container holds no fragment,
     * top!! throws, the exception is printed and false is returned.
     */
    private fun isPresentInBackStack(className: String): Boolean {
        try {
            if (supportFragmentManager.backStackEntryCount > 0) {
                val top = supportFragmentManager.findFragmentById(R.id.container)
                return top!!.javaClass.simpleName == className
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The keyboard is hidden for every item, and the up arrow goes through onBackPressed so it
     * shows the same dialog as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        Utils.hideKeyboard(this)
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Not cancelable, so back key or outside touch cannot close it: Yes finishes the activity, No
     * closes the dialog and stays.
     */
    fun showBackDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.txt_go_back))
        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.txt_yes))
                { _, _ -> finish() }
                .setNegativeButton(getString(R.string.txt_no))
                { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }

        builder.create().show()

    }

}
