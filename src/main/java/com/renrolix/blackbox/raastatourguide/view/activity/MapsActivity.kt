package com.renrolix.blackbox.raastatourguide.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.renrolix.blackbox.raastatourguide.R
import com.renrolix.blackbox.raastatourguide.items.PostItem
import com.renrolix.blackbox.raastatourguide.util.Utils

/**
 * The points of a route: a new one from the FAB, or the route of the post it is given. Each tap on
 * the map adds a point; "Next" goes on to CreateRouteActivity.
 */
class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    private var post: PostItem? = null
    // Each point as "latitude,longitude"; a route's points are these joined by ";".
    private val points = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        post = intent.getParcelableExtra("post")
        post?.points?.split(";")?.filterTo(points) { it.isNotEmpty() }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        findViewById<View>(R.id.btn_next).setOnClickListener { goOn() }
    }

    override fun onMapReady(map: GoogleMap) {
        for (point in points) addMarker(map, point)
        map.setOnMapClickListener {
            val point = "${Utils.getFormattedDouble(it.latitude)},${Utils.getFormattedDouble(it.longitude)}"
            points.add(point)
            addMarker(map, point)
        }
    }

    private fun addMarker(map: GoogleMap, point: String) {
        val (latitude, longitude) = point.split(",").map { it.toDouble() }
        map.addMarker(MarkerOptions().position(LatLng(latitude, longitude)))
    }

    private fun goOn() {
        val intent = Intent(this, CreateRouteActivity::class.java)
        intent.putExtra("query", directions())
        intent.putExtra("points", points.joinToString(";"))
        intent.putExtra("editPost", post != null)
        intent.putExtra("post", post ?: PostItem())
        startActivity(intent)
    }

    /**
     * A directions URL from the first point through the others to the last. It ends in "key=", so
     * the lists append the maps key to it; with no point it is empty.
     */
    private fun directions(): String {
        if (points.isEmpty()) return ""
        val waypoints = points.subList(1, maxOf(1, points.size - 1)).joinToString("|")
        return "https://www.google.com/maps/dir/?api=1&origin=${points.first()}&destination=${points.last()}" +
                (if (waypoints.isEmpty()) "" else "&waypoints=$waypoints") + "&key="
    }
}
