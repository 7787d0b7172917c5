// Stand-in for Google Maps (Play services), which no machine here has: no tiles, a plain view onto
// which the world is projected linearly (left to right -180..180, top to bottom 90..-90). A tap
// becomes the LatLng under it, and markers are drawn as dots.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val view: MapView) {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        view.clickListener = listener
    }

    fun addMarker(options: MarkerOptions) {
        view.markers.add(options.point!!)
        view.invalidate()
    }

    class MapView(context: Context) : View(context) {
        internal var clickListener: OnMapClickListener? = null
        internal val markers = ArrayList<LatLng>()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

        init {
            setBackgroundColor(Color.rgb(200, 230, 201))
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                clickListener?.onMapClick(LatLng(90 - 180.0 * event.y / height, 360.0 * event.x / width - 180))
            }
            return true
        }

        override fun onDraw(canvas: Canvas) {
            for (marker in markers) {
                canvas.drawCircle(((marker.longitude + 180) / 360 * width).toFloat(),
                        ((90 - marker.latitude) / 180 * height).toFloat(), 12f, paint)
            }
        }
    }
}
