// Stand-in for Google Maps (Play services), which no machine here has.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}
