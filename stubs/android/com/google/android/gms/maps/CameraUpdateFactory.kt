// Stand-in for the Maps SDK's CameraUpdate and CameraUpdateFactory (the real ones need Google
// Play services): an update just carries a new target and/or zoom for GoogleMap.moveCamera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val target: LatLng?, internal val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate(latLng, null)

    @JvmStatic
    fun zoomTo(zoom: Float): CameraUpdate = CameraUpdate(null, zoom)
}
