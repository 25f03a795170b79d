// Stand-in for the Maps SDK's MarkerOptions (the real one ships with Google Play services maps):
// a chainable holder of a marker's position for GoogleMap.addMarker; the title is taken, not shown.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var position: LatLng? = null

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = this
}
