package com.renrolix.blackbox.raastatourguide

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.FileReader

val database get() = FirebaseDatabase.getInstance().reference

/** Runs what is queued on the main thread, the database's callbacks and the list filter's results among it. */
fun idle() {
    repeat(5) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The server holds the sample data that the start command loads: routes -00001 by user1 and -00002 by user2. */
fun loadSampleData() {
    database.setValue(JsonParser.parseReader(FileReader("stubs/sample-data.json")))
    idle()
}

fun startMain(): MainActivity {
    loadSampleData()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

inline fun <reified T> FragmentActivity.shown() = supportFragmentManager.findFragmentById(R.id.container) as T

fun read(path: String): DataSnapshot {
    var value: DataSnapshot? = null
    database.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value!!
}

/** The view of the list's row at position, after a layout of the list. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 800)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
