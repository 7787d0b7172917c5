/*
 * Hosts the screen for editing an existing post. It takes the PostItem passed under EXTRA_POST and
 * places an EditPostFragment, built with empty query and points, into the container view. The
 * FragmentInteraction methods here let the fragment retitle the toolbar, show snackbars and pop or
 * clear the back stack, with every transaction pushed under the name held in TAG. Leaving by back
 * key or up arrow asks for confirmation first, and actions passed to doAction have no effect.
 */
package com.renrolix.blackbox.raastatourguide.view.activity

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

import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.Utils
import com.renrolix.blackbox.raastatourguide.view.fragments.BaseFragment
import com.renrolix.blackbox.raastatourguide.view.fragments.EditPostFragment
import com.renrolix.blackbox.raastatourguide.view.views.HeaderView

import java.util.ArrayList

class EditActivity : AppCompatActivity(), BaseFragment.FragmentInteraction {

    /**
     * Callback carrying a selected image as a path string.
     */
    interface OnImageSelectedListener {
        fun onImageSelected(path: String)
    }

    val TAG = "EditActivity"

    /**
     * Class-level members shared by every instance; EXTRA_POST is the key onCreate reads the post
     * from, and setListener overwrites the stored listener.
     */
    companion object {
        val EXTRA_POST = "post"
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
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.visibility = View.GONE
        // The intent must carry a PostItem under EXTRA_POST; a missing extras bundle or a null
        // value throws here.
        val postItem = intent.extras!!.get(EXTRA_POST) as PostItem
        val newFragment = EditPostFragment.newInstance(postItem,"","")
        startFragment(newFragment, !Constants.CLEAR_BACK_STACK, Constants.REPLACE)
    }


    /**
     * The back key opens the confirmation dialog instead of popping fragments.
     */
    override fun onBackPressed() {
        showBackDialog()
    }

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
     * Queues one asynchronous pop per entry counted at the start; with no entries, nothing is
     * popped.
     */
    override fun emptyBackStack() {
        for (i in 0..supportFragmentManager.backStackEntryCount - 1) {
            supportFragmentManager.popBackStack()
        }

    }

    /**
     * Every action type, "done" included, is ignored here.
     */
    override fun doAction(actionType: String) {
    }

    override fun showSnackBar(message: String) {
        val view = findViewById<CoordinatorLayout>(R.id.main_content)
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    override fun finishFragment() {
        // Synchronous pop, so the previous fragment is restored before this returns.
        supportFragmentManager.popBackStackImmediate()
        supportFragmentManager.beginTransaction().commitAllowingStateLoss()
    }

    override fun startFragment(fragment: BaseFragment, clearBackstack: Boolean,
                               replace: Boolean) {
        // Skips the transaction when the container's current fragment has a class simple name
        // equal to TAG; otherwise replaces it and records the change under TAG.
        if (!isPresentInBackStack(TAG)) {
            if (clearBackstack) supportFragmentManager.popBackStack(TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // Wiring this activity in as fragmentInteraction routes the fragment's callbacks here.
            fragment.fragmentInteraction = this
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(TAG)
                    .commitAllowingStateLoss()
        }

    }

    /**
     * Returns false on an empty back stack; an empty container makes top!! throw, which is printed
     * and also yields false.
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
     * Hides the keyboard for any item; the up arrow goes through onBackPressed and its dialog.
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
     * Non-cancelable, so only Yes (finish) or No (close the dialog) ends it.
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
