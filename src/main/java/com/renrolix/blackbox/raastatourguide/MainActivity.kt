/*
 * Hosts the app's fragment screens in one container and drives the toolbar above them. onCreate
 * stores the signed-in user's id in preferences, wires the FAB to MapsActivity and shows Home only
 * on a fresh start. Fragments call back through BaseFragment.FragmentInteraction: startFragment,
 * finishFragment and emptyBackStack run the fragment back stack, and setHeader sets the toolbar's
 * title, subtitle and up arrow. Search text goes from the toolbar's SearchView through the
 * companion's single static listener to whichever screen registered last.
 */
package com.renrolix.blackbox.raastatourguide

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.google.firebase.auth.FirebaseAuth
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.Preferences
import com.renrolix.blackbox.raastatourguide.view.activity.MapsActivity
import com.renrolix.blackbox.raastatourguide.view.fragments.BaseFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.MyPostsFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.SearchResultsFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.ViewPostsFragment
import com.renrolix.blackbox.raastatourguide.view.views.HeaderView

/**
 * The launcher: Home with its FAB, the toolbar's search and the menu to My Posts.
 */
class MainActivity : AppCompatActivity(), BaseFragment.FragmentInteraction {

    /**
     * The listener lives in the companion, so it outlives any one activity instance and holds only
     * one registration; each setListener call replaces the previous one.
     */
    companion object {
        interface OnSearch {
            fun onSearchText(text: String)
        }

        /**
         * The search results screen registers here; each change of the search text reaches it.
         */
        private var searchListener: OnSearch? = null

        fun setListener(listener: OnSearch) {
            searchListener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The built-in title is hidden because HeaderView, filled by setHeader, shows the title
        // and subtitle instead; the !! relies on the toolbar having just been set as the action
        // bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // My Posts picks the routes whose idUser is this id.
        val user = FirebaseAuth.getInstance().currentUser
        // With no signed-in user the stored id is left as it was, not cleared.
        if (user != null) Preferences.Factory.create().putString(this, Constants.SP_USER_ID, user.uid)
        // The FAB makes a new route: its points are tapped on the map first.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            startActivity(Intent(this, MapsActivity::class.java))
        }
        // This is skipped on recreation, so the fragments and back stack that the fragment manager
        // restores are not replaced by a fresh Home.
        if (savedInstanceState == null) showStartScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        // Opening the search view puts the results screen on the back stack, so Back returns to
        // the screen that was showing before.
        searchView.setOnSearchClickListener { startFragment(SearchResultsFragment(), false, Constants.REPLACE) }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling; results follow
            // each text change instead.
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change is forwarded, blank text included; when no screen has registered,
                // the change is dropped.
                searchListener?.onSearchText(newText)
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow, shown when setHeader gets backButton true, acts like Back.
            android.R.id.home -> onBackPressed()
            R.id.action_my_posts -> startFragment(MyPostsFragment(), false, Constants.REPLACE)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun showStartScreen() {
        startFragment(ViewPostsFragment(), Constants.CLEAR_BACK_STACK, Constants.REPLACE)
    }

    /**
     * Home lies at the bottom, outside the back stack; each screen opened over it goes back to it.
     */
    override fun startFragment(fragment: BaseFragment, clearBackstack: Boolean, replace: Boolean) {
        // Clearing pops every entry first, and then the new fragment is not added to the stack.
        // For example, Home shown with clearBackstack true leaves an empty stack; a later My Posts
        // with false adds one entry, which Back pops to return to Home.
        if (clearBackstack) emptyBackStack()
        // This is set before the commit so the fragment can call this activity as soon as it is
        // attached.
        fragment.fragmentInteraction = this
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (!clearBackstack) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun emptyBackStack() {
        // A null name with the inclusive flag pops every entry on the stack.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun finishFragment() {
        // This pops only the top entry, and the pop runs asynchronously.
        supportFragmentManager.popBackStack()
    }

    override fun showSnackBar(message: String) {
        Snackbar.make(findViewById<View>(R.id.main_content), message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * No action types are handled here.
     */
    override fun doAction(actionType: String) {}

    override fun setHeader(title: String, subtitle: String, backButton: Boolean) {
        supportActionBar!!.setDisplayHomeAsUpEnabled(backButton)
        findViewById<HeaderView>(R.id.toolbar_header_view).bindTo(title, subtitle)
    }
}
