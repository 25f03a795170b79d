// Stand-in for the Maps SDK's GoogleMap (the real one needs Google Play services and a map
// renderer): keeps camera, map type, markers and listeners for SupportMapFragment's placeholder view.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    internal var target = LatLng(0.0, 0.0)
    internal var zoom = 0f
    internal val markers = mutableListOf<Marker>()
    internal var clickListener: OnMapClickListener? = null
    internal var longClickListener: OnMapLongClickListener? = null
    internal var view: MapPlaceholderView? = null

    var mapType: Int = MAP_TYPE_NORMAL
        set(value) {
            field = value
            view?.refresh()
        }

    var isMyLocationEnabled: Boolean = false

    fun moveCamera(update: CameraUpdate) {
        update.target?.let { target = it }
        update.zoom?.let { zoom = it }
        view?.refresh()
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        clickListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        longClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val position = options.position ?: return null
        val marker = Marker(position)
        markers += marker
        view?.refresh()
        return marker
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    fun interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
    }
}
