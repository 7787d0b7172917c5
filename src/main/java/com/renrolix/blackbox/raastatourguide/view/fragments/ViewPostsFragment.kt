/*
 * Shows routes from a Firebase Realtime Database table, newest first, in a list wrapped by header,
 * sticky-header and fast-scroll adapters, with a tab menu built from the category and sub-category
 * tables. onViewCreated creates mAdapter and registers the category listener, and onResume then
 * loads routes through it, so that order must hold. Every database listener stays registered: each
 * is kept in a field, removed before being added again, and removed in onDestroy. Picking a tab
 * filters the list, a tap opens the route as a URI, and a long press toggles the signed-in user's
 * like.
 */
package com.renrolix.blackbox.raastatourguide.view.fragments

import alarm.bk.emraceit.com.bkalarm.models.EventType

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mikepenz.fastadapter.adapters.HeaderAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.ItemFilterListener
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.adapter.FastScrollIndicatorAdapter
import com.renrolix.blackbox.raastatourguide.adapter.HomeTabsAdapter
import com.renrolix.blackbox.raastatourguide.adapter.StickyHeaderAdapter
import com.renrolix.blackbox.raastatourguide.db.DBController
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.items.categories.Category
import com.renrolix.blackbox.raastatourguide.items.categories.SubCategory
import com.renrolix.blackbox.raastatourguide.model.multitab.Cat
import com.renrolix.blackbox.raastatourguide.model.multitab.SubCat
import com.renrolix.blackbox.raastatourguide.model.post.Route
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.DividerItemDecoration
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

import io.github.iamvaliyev.multitabmenu.MultiTabMenu

import java.util.Collections


class ViewPostsFragment : BaseFragment(), ItemFilterListener<PostItem> {

    /**
     * The fragment registers itself as the filter listener in initializeRecyclerView, and this
     * callback does nothing with the results.
     */
    override fun itemsFiltered(constraint: CharSequence?, results: MutableList<PostItem>?) {}
    val TAG = ViewPostsFragment::class.java.simpleName

    /**
     * Set at the start of addLike and cleared by the first like callback that writes. With two
     * quick long presses, the second callback finds it false and writes nothing.
     */
    private var flagLike = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_posts, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Routes reload only when the adapter is empty or the shared REFRESH_LIST flag is set.
        // retrieveData sets that flag back to false, so a later resume keeps the current items
        // unless other code sets it again.
        if (mAdapter!!.adapterItemCount <= 0 || EventType.REFRESH_LIST )
            retrieveData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader("Home", "",false)
        initializeRecyclerView()
        setupMultiTab()
    }

    // access the actual items saved in the adapter
    var mAdapter: FastItemAdapter<PostItem>? = null
    /**
     * The Route objects behind the list items, in the same newest-first order. The long-click
     * handler finds a route here by idFeed.
     */
    private var mList: MutableList<Route>? = null
    // the table listeners held now; each is removed before it is added anew and when Home is destroyed
    private var routesListener: ValueEventListener? = null
    private var categoriesListener: ValueEventListener? = null
    /**
     * One listener per category from the latest category delivery; removeSubCategoriesListeners
     * drops all of them together.
     */
    private val subCategoriesListeners = ArrayList<ValueEventListener>()


    // load the categories and their sub categories into the multi tab menu
    fun setupMultiTab() {
        // The closures keep these lists for every later delivery. mCats is filled in the order the
        // sub-category callbacks arrive, which need not match the category order.
        var mCats = ArrayList<Cat>()
        var mSubCategoryList = ArrayList<SubCategory>()

        val mDatabase = FirebaseDatabase.getInstance()
        val mRef = mDatabase.reference.child(Constants.TABLE_CATEGORY)
        categoriesListener?.let { mRef.removeEventListener(it) }
        categoriesListener = mRef.getRef().addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e(TAG, "error: " + databaseError.message)
                showProgress(false)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The whole table comes again: the tabs and sub-category listeners of the last
                // delivery give way to new ones.
                removeSubCategoriesListeners()
                mCats.clear()
                for (ds in dataSnapshot.children) {

                    val mCategory = ds.getValue(Category::class.java)!!
                    // icons add in constructor

                    val title = mCategory.name

                    // Every tab gets the same drawable, and only the title differs between
                    // categories.
                    var mCat = Cat(R.drawable.carpenter,title)
                    DBController.getInstance().addCategory(mCategory)

                    val mDatabase = FirebaseDatabase.getInstance()
                    val mRef = mDatabase.reference.child(Constants.TABLE_SUB_CATEGORY)
                    // Each category adds its own listener on the whole sub-category table and
                    // keeps only the rows whose catId matches. For example, 3 categories and 20
                    // rows give 3 listeners, each scanning all 20 rows.
                    subCategoriesListeners += mRef.ref.addValueEventListener(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError?) {
                            Log.e(TAG, "error: " + databaseError?.message)
                            showProgress(false)
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {

                            // Clearing first makes a redelivery replace this tab's sub-tabs
                            // instead of appending duplicates.
                            mCat.subCats.clear()
                            for (ds in dataSnapshot.children) {
                                try{

                                    // A record that fails to map throws here, and the catch skips
                                    // just that record.
                                    val mSubCategory = ds.getValue(SubCategory::class.java)!!

                                    if (mSubCategory.catId == mCategory.catId) {
                                        val title = mSubCategory.name
                                        mCat.add(SubCat(title))
                                        DBController.getInstance().addSubCategory(mSubCategory)
                                        mSubCategoryList.add(mSubCategory)
                                    }
                                }catch (e:Exception){}
                            }
                            showProgress(false)
                            // Keeps a Cat from being added twice when its listener fires again.
                            // mCats itself is emptied only when the category table is delivered
                            // again.
                            if (!mCats.contains(mCat)) mCats.add(mCat)

                            if (!mCats.isEmpty() && activity != null) {
                                try {
                                    // The menu adapter is rebuilt on every sub-category delivery.
                                    // With 3 categories, a first load sets it up to three times,
                                    // each time with the Cats that have arrived so far.
                                    // requireView throws once the view is gone, and the catch
                                    // absorbs that.
                                    requireView().findViewById<MultiTabMenu>(R.id.multiTabMenu).adapter = HomeTabsAdapter(context(), mCats)
                                    requireView().findViewById<MultiTabMenu>(R.id.multiTabMenu).onCategorySelectedListener = object : MultiTabMenu.OnCategorySelectedListener {
                                        override fun onCategorySelected(category: io.github.iamvaliyev.multitabmenu.models.Category<Any>?) {
                                            // The category title is passed to the filter predicate
                                            // set further down, which matches it against each
                                            // item's route or title.
                                            mAdapter!!.filter((category as Cat).title)
                                        }

                                        override fun OnSubCategorySelected(selected: Any) {
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    })
                }
                // Runs right after the per-category listeners are registered, before any of their
                // data has arrived.
                showProgress(false)
            }
        })
    }

    private fun initializeRecyclerView() {

        val stickyHeaderAdapter = StickyHeaderAdapter<PostItem>()

        // header adapter
        val headerAdapter: HeaderAdapter<PostItem> = HeaderAdapter()

        // create our FastAdapter which will manage everything
        if (activity != null) {
            mAdapter = FastItemAdapter()

            // configure our fastAdapter
            mAdapter!!.withSelectable(true)
            mAdapter!!.withPositionBasedStateManagement(false)

            val fastScrollIndicator = FastScrollIndicatorAdapter<PostItem>()

            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
            requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
                    DividerItemDecoration(activity)

            )


            //wrap the adapters to get our StickyHeaderDecoration
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = fastScrollIndicator.wrap(stickyHeaderAdapter.wrap(headerAdapter.wrap(mAdapter!!)))
            val decoration = StickyRecyclerHeadersDecoration(stickyHeaderAdapter)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
            stickyHeaderAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    // The sticky-header decoration caches header views. Invalidating them on each
                    // data change stops old headers from staying on screen.
                    decoration.invalidateHeaders()
                }
            })


// our click listeners
            mAdapter!!.withOnClickListener { v, adapter, item, position ->
                try{
                    // The item is fetched again from mAdapter using the position the click
                    // callback reports.
                    val item = mAdapter!!.getAdapterItem(position)

                    // The route string and a string resource are joined directly, with no
                    // separator added here.
                    val gmmIntentUri = Uri.parse(item.route+ getString(R.string.google_maps_key))
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    startActivity(mapIntent)


                }catch ( e:NullPointerException){
 }
                catch (e: ActivityNotFoundException) {
                    // If no activity can handle the view intent, a toast shows and a market URI
                    // for the fixed package name is opened instead.
                    Toast.makeText(context(),"Google Maps is not Installed", Toast.LENGTH_SHORT).show()

                    val appPackageName = "com.google.android.apps.maps"
                    val uri = Uri.parse("market://details?id=$appPackageName")
                    val intent = Intent(Intent.ACTION_VIEW,uri
                          )
                    this@ViewPostsFragment.startActivity(intent)
                   }


                // Returning false leaves the click unconsumed, so the adapter's own handling still
                // runs.
                false
            }
            // A long press toggles the signed-in user's like of the route.
            mAdapter!!.withOnLongClickListener { _, _, item, _ ->
                mList?.firstOrNull { it.idFeed == item.idFeed }?.let { addLike(it) }
                true
            }

            // add a filter predicate to tweak our filtering a little more; the filter drops the
            // items for which it returns true, so it keeps the matches
            mAdapter!!.itemFilter.withFilterPredicate { postItem, charSequence ->
                !(postItem.route!!.contains(charSequence!!, true) ||
                        postItem.title!!.contains(charSequence, true))
            }
            mAdapter!!.itemFilter.withItemFilterListener(this)
        }


    }

    /**
     * Reads the whole like table once, then removes or sets like/<idFeed>/<uid>. For example, with
     * route r5 and user u1: the first press writes r5/u1 = true and the second removes it. A
     * signed-in user is required, because currentUser is dereferenced with !! in the callback.
     */
    private fun addLike(b: Route) {
        flagLike = true

        val mDatabase = FirebaseDatabase.getInstance()
        val mRef = mDatabase.reference.child(Constants.TABLE_LIKE)
        val mAuth = FirebaseAuth.getInstance()
        val mUser = mAuth.currentUser

        // toggle the current user's like on this route
        mRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (flagLike) {
                    if (dataSnapshot.child(b.idFeed).hasChild(mUser!!.uid)) {
                        mRef.child(b.idFeed).child(mUser.uid).removeValue()
                        flagLike = false
                    } else {
                        mRef.child(b.idFeed).child(mUser.uid).setValue(true)
                        flagLike = false
                    }
                }
            }
        })
    }


    private fun retrieveData() {
        showProgress(true)
        EventType.REFRESH_LIST=false
        mList = ArrayList<Route>()
        mAdapter!!.clear()


        val mDatabase = FirebaseDatabase.getInstance()
        // The listener is added on .ref, the plain table reference beneath this ordered query.
        // Snapshot children therefore arrive in key order.
        val mRef = mDatabase.reference.child(Constants.TABLE_ROUTE)
                .orderByChild("time")


        // The listener stays registered, so every change to the route table delivers the full
        // snapshot again; the one a former load registered is removed first.
        routesListener?.let { mRef.ref.removeEventListener(it) }
        routesListener = mRef.ref.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e(TAG, "error: " + databaseError.message)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Both lists are cleared so that each delivery replaces the list rather than
                // adding to it.
                mList!!.clear()
                mAdapter!!.clear()

                for (ds in dataSnapshot.children) {

                    val b = ds.getValue(Route::class.java)!!
                    mList!!.add(b)
                }
                // Reversal puts the last key first. For example, keys a, b, c arrive in that order
                // and are shown as c, b, a.
                Collections.reverse(mList)
                for (b in mList!!) {
                    try {
                        val item = PostItem()
                        item.idFeed = b.idFeed
                        item.title = b.title
                        // Both description and text are filled from the route's text.
                        item.description = b.text
                        item.photoAvatar = b.photoAvatar
                        item.photoCover = b.photoCover
                        item.categoryName = b.categoryName
                        item.name = b.name
                        item.text = b.text
                        item.time = b.time
                        item.route = b.route
                        item.points = b.points

                        mAdapter!!.add(item)
                        // The adapter is notified after every single add. A route that fails to
                        // convert is skipped by the empty catch, and the rest still load.
                        mAdapter!!.notifyAdapterDataSetChanged()
                    } catch (e: Exception) {
                    }
                }
                // Hides the spinner that retrieveData showed before registering this listener.
                showProgress(false)
            }
        })


    }

    override fun onReset() {

    }

    /**
     * The listeners are removed here rather than when the view is destroyed. Callbacks arriving in
     * between reach code that guards its view access with try blocks.
     */
    override fun onDestroy() {
        super.onDestroy()
        val mRef = FirebaseDatabase.getInstance().reference
        // child(TABLE_ROUTE) points at the same path as the query's .ref used when adding, so the
        // same listener is found and removed.
        routesListener?.let { mRef.child(Constants.TABLE_ROUTE).removeEventListener(it) }
        categoriesListener?.let { mRef.child(Constants.TABLE_CATEGORY).removeEventListener(it) }
        removeSubCategoriesListeners()
    }

    /**
     * Called at the start of each category delivery and from onDestroy. Clearing the list keeps
     * old listeners from being removed twice.
     */
    private fun removeSubCategoriesListeners() {
        val mRef = FirebaseDatabase.getInstance().reference.child(Constants.TABLE_SUB_CATEGORY)
        subCategoriesListeners.forEach { mRef.removeEventListener(it) }
        subCategoriesListeners.clear()
    }


    /**
     * requireView throws IllegalStateException when there is no view, and the catch only prints
     * it. This lets database callbacks call this method at any time.
     */
    private fun showProgress(show: Boolean) {
        try {
            if (show) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar)
                        .visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar)
                        .visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * These values can be read from outside the class but can only be set inside it.
     */
    companion object {
        // request codes
        var REQUEST_CODE_CHOOSE = 1132
            private set

        var GET_PHOTO = 11
            private set
    }
}
