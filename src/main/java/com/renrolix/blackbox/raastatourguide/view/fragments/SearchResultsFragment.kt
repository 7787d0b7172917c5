/*
 * Shows search results for routes as a scrolling list and opens a tapped route in a map app. The
 * fragment registers itself with MainActivity as the search listener in onCreate, and builds the
 * list adapters in onViewCreated. Each non-blank query starts one Firebase read of the route
 * table. Matching routes become PostItems in mAdapter, while a blank query empties the list. The
 * mList reference serves as a token: only the read started by the latest query may fill the
 * adapter. The adapter must exist before any query arrives.
 */
package com.renrolix.blackbox.raastatourguide.view.fragments

import android.content.ActivityNotFoundException
import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.HeaderAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.renrolix.blackbox.raastatourguide.MainActivity
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.adapter.FastScrollIndicatorAdapter
import com.renrolix.blackbox.raastatourguide.adapter.StickyHeaderAdapter
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.model.post.Route
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.DividerItemDecoration
import com.renrolix.blackbox.raastatourguide.util.Utils
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlinx.android.synthetic.main.fragment_search_results.view.*

import java.util.Collections

/**
 * Fragment to Show Results according to search query.
 */

class SearchResultsFragment : BaseFragment(), MainActivity.Companion.OnSearch {

    // data
    private var mList: MutableList<Route>? = null
    /**
     * Stays null until initializeRecyclerView runs with a non-null activity. onSearchText and
     * retrieveData dereference it with !!, so a query handled before then throws.
     */
    var mAdapter: FastItemAdapter<PostItem>? = null

    val TAG: String = SearchResultsFragment::class.java.simpleName

    /**
     * Lifecycle Methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getting search query from activity
        MainActivity.setListener(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHeader("Search Shortcuts", "", false)
        // The view already exists at this point, so the requireView calls inside
        // initializeRecyclerView succeed.
        initializeRecyclerView()

    }

    /**
     * Interface Methods
     */

    // gets called whenever user enters search query
    override fun onSearchText(text: String) {
        Log.i(TAG, "Query: $text")

        // isBlank is true for "" and for whitespace only, such as "   ", so those queries clear
        // the list and never reach Firebase.
        if (!text.isBlank()) {
            retrieveData(text)
        } else {

            // clear search recycler view; a new list also drops the results of a read still open
            mList = ArrayList()
            mAdapter!!.clear()
            mAdapter!!.notifyAdapterDataSetChanged()
        }
    }

    /**
     * Private Methods
     */

    // sets up recycler view
    private fun initializeRecyclerView() {
        // Sticky Adapter
        val mStickyAdapter = StickyHeaderAdapter<PostItem>()

        // Header Adapter
        val headerAdapter = HeaderAdapter<PostItem>()

        // When activity is null, mAdapter is never created and the list gets no adapter.
        if (activity != null) {

            // Fast Adapter
            mAdapter = FastItemAdapter()

            //configure our fastAdapter
            //as we provide id's for the items we want the potition to be no included in our itemId's
            mAdapter!!.withSelectable(true)
            mAdapter!!.withPositionBasedStateManagement(false)

            // fast scroll indicator adapter
            val fastScroller = FastScrollIndicatorAdapter<PostItem>()

            requireView().recycler_view.layoutManager = LinearLayoutManager(activity)
            requireView().recycler_view.setHasFixedSize(true)
            requireView().recycler_view.itemAnimator = DefaultItemAnimator()
            requireView().recycler_view.addItemDecoration(DividerItemDecoration(activity))

            // mAdapter is innermost, then the header adapter, then the sticky adapter, with the
            // fast-scroll adapter outermost. The RecyclerView talks only to the outermost wrapper.
            requireView().recycler_view.adapter =
                    fastScroller.wrap(mStickyAdapter.wrap(headerAdapter.wrap(mAdapter)))
            val headersDecor = StickyRecyclerHeadersDecoration(mStickyAdapter)
            requireView().recycler_view.addItemDecoration(headersDecor)

            // Whenever the sticky adapter reports a full data change, the decoration's cached
            // headers are dropped so they are recomputed for the new items.
            mStickyAdapter.registerAdapterDataObserver(object :
                    RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    headersDecor.invalidateHeaders()
                }
            })

            // on click listener for view
            mAdapter!!.withOnClickListener(object :
                    FastAdapter.OnClickListener<PostItem> {
                override fun onClick(v: View?, adapter: IAdapter<PostItem>, item: PostItem, position: Int): Boolean {
                    Utils.hideKeyboard(activity)
                    try {

                        // The tapped position indexes mAdapter directly, and the map string
                        // resource is appended to the item's route to build the URI.
                        val pathToLoc = mAdapter!!.getAdapterItem(position).route + getString(R.string.google_maps_key);
                        val gmmIntentUri = Uri.parse(pathToLoc);
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }catch (e: NullPointerException) {
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context(), "Google Maps is not Installed", Toast.LENGTH_SHORT)
                                .show()
                        val uri = Uri.parse("market://details?id=com.google.android.apps.maps")
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(i)
                    }
                    // Returning false reports the click as not consumed, so FastAdapter's own
                    // click handling, such as selection, still runs.
                    return false
                }
            })
        }
    }

    // retrieves routes from firebase and keeps those matching the query
    private fun retrieveData(query: String) {
        // show progress bar
        showProgress(true)

        // start loading routes anew
        val routes = ArrayList<Route>()
        // Pointing mList at this new list marks this read as the current one. onDataChange
        // compares against it by reference.
        mList = routes
        // Old results are removed before the asynchronous read starts, and a read that ends after
        // a newer query began is dropped, so results from an earlier query are not mixed with this one.
        mAdapter!!.clear()


        val rootRef = FirebaseDatabase.getInstance().reference
        val routesByTitle = rootRef.child(Constants.TABLE_ROUTE).orderByChild("title")
        val equalTo = routesByTitle.equalTo(query.toLowerCase(), "title")
        // Taking .ref drops the orderByChild and equalTo constraints and yields the table location
        // itself. The listener therefore reads every route, and matching happens on the client.
        equalTo.ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                // On cancel, the error is only logged, and the list stays as it was.
                Log.e(TAG, "error: ${databaseError.message}")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This discards stale reads. For example, type "la" and then "lak": by the time
                // the "la" read returns, mList holds the "lak" list, so the "la" callback returns
                // here without touching the adapter.
                if (mList !== routes) return
                val routeSnapshots = dataSnapshot.children.toList()
                if (!routeSnapshots.isNullOrEmpty()) {
                    // keep routes in a list
                    mList!!.clear()

                    // Each child is deserialized into a Route through Firebase's bean mapping.
                    for (i in dataSnapshot.children) {
                        val mRoute = i.getValue(Route::class.java)
                        mList!!.add(mRoute!!)

                    }
                    // Reversing puts the snapshot's last children first, so they appear at the top
                    // of the list.
                    Collections.reverse(mList)
                    mList!!.forEach {
                        try {
                            // The match is a case-insensitive substring test on title, then text.
                            // For example, "LAKE" matches the title "Blue lake". A null title, or
                            // a null text when the title does not match, throws. The catch below
                            // then skips that route.
                            if (it.title!!.toLowerCase().contains(query.toLowerCase()) || it.text!!.toLowerCase().contains(query.toLowerCase())) {
                                PostItem().apply {
                                    idFeed = it.idFeed
                                    title = it.title
                                    description = it.text
                                    photoAvatar = it.photoAvatar
                                    photoCover = it.photoCover
                                    categoryName = it.categoryName
                                    name = it.name
                                    text = it.text
                                    time = it.time
                                    route = it.route
                                    points = it.points
                                    mAdapter!!.add(this)
                                    // The adapter is notified once per added item rather than once
                                    // after the loop.
                                    mAdapter!!.notifyAdapterDataSetChanged()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                } else {
                    // With no routes at all, nothing is added. The adapter was already cleared
                    // before the read began.
                    Log.i(TAG, "No Results Found!")
                }

                // hide progress bar
                showProgress(false)
            }
        })


    }

    // shows user progress indicator
    private fun showProgress(active: Boolean) {
        // requireView throws once the view is gone, for example when a read finishes after the
        // user has left. The trace is printed instead of crashing.
        try {
            if (active) {
                requireView().progress_bar.visibility = View.VISIBLE
            } else {
                requireView().progress_bar.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
