/*
 * Edits an existing post. newInstance packs the post, route query and points into arguments, and
 * onCreate unpacks them. onViewCreated fills in the title, details and category spinner. Saving
 * writes the edited fields back under the post's node in the route table of the Firebase database.
 * The spinner keeps the chosen category in categoryName, and an empty choice is saved as "All".
 * Query and points are written back exactly as they arrived in the arguments.
 */
package com.renrolix.blackbox.raastatourguide.view.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.google.firebase.database.FirebaseDatabase
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.db.DBController
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.util.Constants
import com.renrolix.blackbox.raastatourguide.util.Preferences
import com.renrolix.blackbox.raastatourguide.util.Utils
import kotlinx.android.synthetic.main.fragment_add_post.*

class EditPostFragment : BaseFragment() {
    // Unpacked in onCreate and later read with !!, so the fragment has to be built through
    // newInstance.
    private var data: PostItem? = null
    private var query: String? = null
    private var points: String? = null
    var photoChanged: Boolean = false
    var adapterCategories: ArrayAdapter<String>? = null
    val TAG = EditPostFragment::class.java.simpleName
    val preference = Preferences.Factory.create()
    // Empty until the spinner reports a selection. editPost turns an empty value into "All".
    var categoryName = ""

    companion object {

        fun newInstance(data: PostItem, query: String, points: String): EditPostFragment {
            val fragment = EditPostFragment()
            val args = Bundle()
            args.putParcelable("data", data)
            args.putString("query", query)
            args.putString("points", points)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment made without arguments leaves data null, and onViewCreated then throws at its
        // first data!! read.
        if (arguments != null) {
            data = arguments!!.getParcelable<PostItem>("data")
            query = arguments!!.getString("query")
            points = arguments!!.getString("points")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_post, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader("Edit Post", "", true)
        val realm = DBController.getInstance()
        val objectCategoryTables = realm.categories
        val categories = ArrayList<String>()
        for (c in objectCategoryTables) {
            categories.add(c.name)
        }
        if (objectCategoryTables.isEmpty())
        //let there be a default "All" option
            categories.add("All")
        // The spinner gets its adapter and listener only when the local category table has rows.
        // Otherwise categoryName stays empty and the save writes "All".
        if (objectCategoryTables.isNotEmpty()) {
            adapterCategories = ArrayAdapter(context(), android.R.layout.simple_spinner_item)
            adapterCategories?.addAll(categories)
            spinner_category.prompt = data!!.categoryName
            spinner_category.adapter = adapterCategories
            // The spinner's first selection is reported too, so it starts on the post's category.
            if (categories.contains(data!!.categoryName)) spinner_category.setSelection(categories.indexOf(data!!.categoryName))
            spinner_category.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, catView: View, pos: Int, l: Long) {
                    // Picking the entry at position 2 stores that entry's text here. Nothing is
                    // written until the save button is pressed.
                    categoryName = parent.getItemAtPosition(pos).toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        btn_save.setOnClickListener { editPost() }
        // Any scroll of the form hides the soft keyboard.
        scrollView.viewTreeObserver.addOnScrollChangedListener { Utils.hideKeyboard(activity) }
        edit_post_name.setText(data!!.title)
        edit_post_details.setText(data!!.description)
    }


    private fun editPost() {
        // An empty title stops the save with a snackbar, before any dialog is shown.
        if (TextUtils.isEmpty(edit_post_name.text)) {
            showSnackBar("Title Required!")
        } else {

            if (TextUtils.isEmpty(categoryName)) {
                categoryName = "All"
            }
            val dialog = ProgressDialog(activity)
            dialog.setTitle(getString(R.string.txt_publishing))
            dialog.show()

            try {
                val mFirebaseInstance = FirebaseDatabase.getInstance()
                // The path is route table, then the post's idFeed. So the save overwrites children
                // of the existing post instead of creating a new one.
                val mFirebaseDatabase = mFirebaseInstance.reference.child(Constants.TABLE_ROUTE).child(data!!.idFeed).ref
                try {
                    // Each setValue writes one child on its own. Children not listed here, such as
                    // photos, time or idUser, keep their stored values.
                    mFirebaseDatabase.child("title").setValue(edit_post_name.text.toString())
                    mFirebaseDatabase.child("text").setValue(edit_post_details.text.toString())
                    mFirebaseDatabase.child("categoryName").setValue(categoryName)
                    mFirebaseDatabase.child("route").setValue(query)
                    mFirebaseDatabase.child("points").setValue(points)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The dialog closes and "done" goes to the host as soon as the writes have been
            // issued. No completion callback is awaited, and caught exceptions also lead here.
            dialog.dismiss()
            doAction("done")
        }
    }
}
