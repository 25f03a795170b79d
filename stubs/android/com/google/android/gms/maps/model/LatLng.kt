// Stand-in for the Maps SDK's LatLng (the real one ships with Google Play services maps):
// a plain coordinate value in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
