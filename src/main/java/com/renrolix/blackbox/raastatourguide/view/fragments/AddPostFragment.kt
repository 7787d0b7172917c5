/*
 * Lets a signed-in user name and describe a route, pick a category from the local database, and
 * store the route as a Route record in Firebase Realtime Database. newInstance puts the route
 * query and points strings into the fragment arguments, and onCreate reads them back.
 * onViewCreated fills the category spinner, and each selection refills the subcategory adapter and
 * sets categoryName. The save button calls addPost, which checks the name, applies "All" defaults
 * and writes under a new push key.
 */
package com.renrolix.blackbox.raastatourguide.view.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.db.DBController
import com.renrolix.blackbox.raastatourguide.model.post.Route
import com.renrolix.blackbox.raastatourguide.model.realm.SubCategoryTable
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.Preferences
import com.renrolix.blackbox.raastatourguide.util.Utils

import java.util.Calendar

class AddPostFragment : BaseFragment() {
    val TAG = AddPostFragment::class.java.simpleName
    private var query:String?=  null
    private var points:String?=null
    var adapterCategories: ArrayAdapter<String>?=null
    var adapterSubCategories: ArrayAdapter<String>?=null
    val preference=Preferences.Factory.create()
    var categoryName = ""
    var subCategoryName = ""
    var phoneNumber = ""
    companion object {
        /**
         * Stores the values under the keys "query" and "points". onCreate reads the same keys, so
         * the two places must stay in step.
         */
        fun newInstance(data:String,points:String) : AddPostFragment {
            val f = AddPostFragment()
            val b = Bundle()
            b.putString("query",data)
            b.putString("points",points)
            f.arguments = b
            return f
        }
    }
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments!=null)
        {
            // Both fields stay null when the arguments lack these keys. addPost then skips the
            // database write, because it requires a non-empty query.
            query = arguments?.getString("query")
             points= arguments?.getString("points")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader("Route Details","",true)

        val db = DBController.getInstance()
        val categories = db.categories

        var subCategories: List<SubCategoryTable> = emptyList()
        val subCategoryNames = java.util.ArrayList<String>()
        val categoryNames = java.util.ArrayList<String>()
        for (str in categories) {
            categoryNames.add(str.name)
        }
        // With no categories the list only gets "All", and the spinner is never given an adapter.
        // categoryName therefore stays empty until addPost replaces it with "All".
        if (categories.isEmpty()) {
            categoryNames.add("All")
        }
        if (categories.isNotEmpty()) {
            // Both adapters exist only when categories were found. Otherwise they stay null and
            // the ?. calls on them do nothing.
            adapterCategories = ArrayAdapter(context(), android.R.layout.simple_spinner_item)
            adapterSubCategories = ArrayAdapter(context(), android.R.layout.simple_spinner_item)
            adapterCategories?.addAll(categoryNames)
            val spinCategory= view.findViewById<Spinner>(R.id.spinner_category)

            spinCategory.adapter = adapterCategories
            spinCategory.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, catView: View, pos: Int, l: Long) {
                            categoryName = parent.getItemAtPosition(pos).toString()

                              // The list and the adapter are emptied before refilling, so picking
                              // a second category does not append its subcategories to the first
                              // one's.
                              subCategoryNames.clear()
                              adapterSubCategories?.clear()
                              adapterSubCategories?.notifyDataSetChanged()

                        // pos indexes categories directly because categoryNames was filled from
                        // categories in the same order. This listener is only attached when
                        // categories is non-empty.
                        subCategories = DBController.getInstance().getSubCategories(categories[pos].catId)
                        for (str in subCategories) {
                            subCategoryNames.add(str.name)
                        }
                        // A category with zero subcategories still shows one entry, "All", so the
                        // list is never empty.
                        if (subCategoryNames.isEmpty()) {
                            subCategoryNames.add("All")
                        }
                              adapterSubCategories?.addAll(subCategoryNames)

                        }

                        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                    }

        }


        view.findViewById<AppCompatButton>(R.id.btn_save).setOnClickListener ({
            addPost()
        })
        val layout = view.findViewById<NestedScrollView>(R.id.scrollView)
       // Any scroll of the form hides the soft keyboard.
       layout.viewTreeObserver.addOnScrollChangedListener { Utils.hideKeyboard(activity) }

    }


    private fun addPost() {
        // Uses view!!, so this must run only while the fragment's view exists, as it does when the
        // save button is tapped.
        val feedName = view!!.findViewById<AppCompatEditText>(R.id.edit_post_name)
        if (TextUtils.isEmpty(feedName.text)) {
            showSnackBar("Route Name Required!")
            return
        }
        // Blank selections fall back to "All". For example, if no category was ever selected,
        // categoryName "" becomes "All".
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "All"
        }
        if (TextUtils.isEmpty(subCategoryName)) {
            subCategoryName = "All"
        }
        val progress = ProgressDialog(activity)
        progress.setTitle(getString(R.string.txt_publishing))
        progress.show()

        val auth = FirebaseAuth.getInstance().currentUser
        val db = FirebaseDatabase.getInstance().reference
        // push() creates a unique child key on the client before anything is written. The same key
        // becomes idFeed and the child path, so the record's id matches where it is stored.
        val newFeedID = db.child(Constants.TABLE_ROUTE).push()
        val id = newFeedID.key

        // If no user is signed in or query is null or empty, nothing is written. The dialog is
        // still dismissed and "done" is still dispatched.
        if (auth != null && query != null && !TextUtils.isEmpty(query)) {
            val feed = Route();
            feed.idUser = auth.uid;
            feed.name = auth.displayName;
            // A user without a profile photo gets the literal "default_uri" as the avatar.
            feed.photoAvatar = if (auth.photoUrl == null) "default_uri" else auth.photoUrl!!.toString()
            feed.time = Calendar.getInstance().timeInMillis
            feed.idFeed = id
            feed.title = feedName.text.toString()
            feed.text = view!!.findViewById<AppCompatEditText>(R.id.edit_post_details).text.toString()
            feed.categoryName = categoryName
            feed.photoCover = "default"
            feed.route=query!!
            // points!! throws if points is null, so a non-empty query must always come with
            // points.
            feed.points=points!!
            // The Task returned by setValue is not observed. The dialog closes right away, not
            // when the write completes.
            db.child(Constants.TABLE_ROUTE).child(id).setValue(feed)
        }
        progress.dismiss()
        doAction("done")
    }
}
