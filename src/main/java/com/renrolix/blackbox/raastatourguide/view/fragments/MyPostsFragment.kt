/*
 * Shows the posts that belong to the signed-in user. onViewCreated sets up a selectable list, then
 * subscribes to the whole route table in the Firebase database. On every change to that table, the
 * listener clears the list and rebuilds it from each child whose idUser equals the user id stored
 * in preferences. Each matching Route is copied into a PostItem. Tapping an item opens
 * MapsActivity with that PostItem as the "post" extra. The one subscription is kept in
 * postsListener, so a repeated load replaces it and onDestroy detaches it.
 */
package com.renrolix.blackbox.raastatourguide.view.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.model.post.Route
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.Preferences
import com.renrolix.blackbox.raastatourguide.view.activity.MapsActivity
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class MyPostsFragment : BaseFragment() {

    val TAG = MyPostsFragment::class.java.simpleName
    val preference = Preferences.Factory.create()
    // Stays null if initializeRecyclerView ran while detached. The click handler and data listener
    // read it with !!.
    var mAdapter: FastItemAdapter<PostItem>? = null
    // the route table's listener, removed before it is added anew and when the screen is destroyed
    private var postsListener: ValueEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader("My Posts", "", true)
        initializeRecyclerView()
        loadMyPosts()
    }

    private fun initializeRecyclerView() {
        // With no activity, nothing is set up and mAdapter stays null.
        if (activity == null)
            return
        //Create our FastAdapter which will manage everything
        mAdapter =
                FastItemAdapter()
        mAdapter!!.withSelectable(true)
        mAdapter!!.withPositionBasedStateManagement(false)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.reverseLayout = false
        recycler_view.layoutManager = layoutManager
        // A fixed size lets RecyclerView skip measuring itself again when items are added or
        // removed.
        recycler_view.setHasFixedSize(true)
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = mAdapter

        mAdapter!!.withOnClickListener(object : FastAdapter.OnClickListener<PostItem> {
            override fun onClick(v: View, adapter: IAdapter<PostItem>, item: PostItem, position: Int): Boolean {
                val m = mAdapter!!.getAdapterItem(position)
                val intent = Intent(context(), MapsActivity::class.java)
                intent.putExtra("post", m)
                startActivity(intent)
                // Returning false leaves the click unconsumed, so FastAdapter's own handling, such
                // as selection, still runs.
                return false
            }
        })

    }

    private fun showEmptyView() {
    }

    private fun hideEmptyView() {
    }

    private fun showProgress(show: Boolean) {
        // Any exception is caught and printed, for example when progress_bar is unreachable
        // because the view is gone.
        try {
            if (show) {
                progress_bar!!.visibility = View.VISIBLE
            } else {
                progress_bar!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun loadMyPosts() {
        showProgress(true)
        try {
            val mFirebaseInstance = FirebaseDatabase.getInstance()
            val mFirebaseDatabase = mFirebaseInstance.reference.child(Constants.TABLE_ROUTE)
            // Removing the old listener first keeps at most one subscription. A second call to
            // loadMyPosts therefore does not cause doubled rebuilds.
            postsListener?.let { mFirebaseDatabase.ref.removeEventListener(it) }
            // This fires once with the current data and again after any change to any post in the
            // table, not only this user's posts.
            postsListener = mFirebaseDatabase.ref.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Each callback clears and rebuilds the full list. For example, a table of 10
                    // posts with 3 by this user always ends with 3 items, never an accumulation.
                    mAdapter!!.clear()
                    for (postSnapshot in dataSnapshot.children) {
                        val post = postSnapshot.getValue(Route::class.java)
                        Log.i(TAG, "Data: " + post!!.categoryName)
                        try {
                            // context() throws when the fragment is detached. The catch below then
                            // treats that post as not matching.
                            if (post.idUser == preference.getString(context(), Constants.SP_USER_ID)) {
                                hideEmptyView()

                                // Fields are copied one by one. The post's text fills both
                                // description and text, and EditPostFragment shows the
                                // description.
                                val item = PostItem()
                                item.idFeed = post.idFeed
                                item.title = post.title
                                item.description = post.text
                                item.photoAvatar = post.photoAvatar
                                item.photoCover = post.photoCover
                                item.categoryName = post.categoryName
                                item.name = post.name
                                item.time = post.time
                                item.text = post.text
                                item.route = post.route
                                item.points = post.points

                                mAdapter!!.add(item)
                                // The list is refreshed after each single add, not once per
                                // callback.
                                mAdapter!!.notifyAdapterDataSetChanged()
                            } else {
                                showEmptyView()
                            }
                        } catch (e: Exception) {
                            showEmptyView()
                        }

                    }
                    // The empty or non-empty state is decided again from the final count, whatever
                    // the per-post branches set.
                    if (mAdapter!!.itemCount == 0) {
                        showEmptyView()
                    } else {
                        hideEmptyView()
                    }
                    showProgress(false)
                }

                // A cancelled read leaves the list as it was, and only the progress bar is hidden.
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e(TAG, "error: " + databaseError.message)
                    showProgress(false)
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            showProgress(false)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // This uses the same table reference as loadMyPosts, so it removes that subscription. If
        // nothing was ever loaded, the listener is null and this step is skipped.
        postsListener?.let { FirebaseDatabase.getInstance().reference.child(Constants.TABLE_ROUTE).removeEventListener(it) }
    }

}
