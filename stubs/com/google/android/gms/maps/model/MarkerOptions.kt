// Stand-in for Google Maps (Play services), which no machine here has: where a marker goes.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var point: LatLng? = null

    fun position(latLng: LatLng): MarkerOptions {
        point = latLng
        return this
    }
}
