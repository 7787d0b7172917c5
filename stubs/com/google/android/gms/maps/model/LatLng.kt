// Stand-in for Google Maps (Play services), which no machine here has: a point on the map.
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double)
