/*
 * Base for the app's screens: it keeps the fragment object alive across activity recreation. It
 * passes snackbar, action and header requests on to a FragmentInteraction set by the host. While
 * no host is set, these requests do nothing.
 */
package com.renrolix.blackbox.raastatourguide.view.fragments

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View

abstract class BaseFragment : Fragment() {
    private val TAG = BaseFragment::class.java.simpleName
    /**
     * Set by the host. While it is null, showSnackBar, doAction and setHeader are silently
     * skipped.
     */
    var fragmentInteraction: FragmentInteraction? = null

    init {
        // retainInstance keeps this object and its fields through a configuration change, so only
        // the view is rebuilt.
        retainInstance = true
    }

    protected fun showSnackBar(message: String) {
        fragmentInteraction?.showSnackBar(message)
    }

    /**
     * The fragment's view; throws when there is none.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun context(): Context {
        // Throws when the fragment is detached, because activity is then null and the cast is to a
        // non-null type.
        return activity as FragmentActivity
    }

    fun doAction(actionType: String) {
        fragmentInteraction?.doAction(actionType)
    }

    fun setHeader(title: String, subTitle: String, backButton: Boolean) {
        fragmentInteraction?.setHeader(title, subTitle, backButton)
    }

    /**
     * The host side that fragments call into for navigation, messages and the header bar.
     */
    interface FragmentInteraction {
        fun startFragment(fragment: BaseFragment, clearBackstack: Boolean, replace: Boolean)

        fun emptyBackStack()

        fun finishFragment()

        fun showStartScreen()

        fun showSnackBar(message: String)

        fun doAction(actionType: String)

        fun setHeader(title: String, subtitle: String, backButton: Boolean)
    }

}
