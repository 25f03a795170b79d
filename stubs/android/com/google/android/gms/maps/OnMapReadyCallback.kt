// Stand-in for the Maps SDK's OnMapReadyCallback (the real one needs Google Play services):
// called by SupportMapFragment once its placeholder map exists.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
