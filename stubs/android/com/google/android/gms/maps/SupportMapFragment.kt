// Stand-in for the Maps SDK's SupportMapFragment (the real one needs Google Play services and a
// map renderer): shows a plain placeholder view and hands out its GoogleMap on the main thread.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapPlaceholderView(inflater.context, map)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliverLater()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map.view = null
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        pending += callback
        if (view != null) deliverLater()
    }

    // Callbacks wait until a view exists; one still pending when the view goes is kept for the next.
    private fun deliverLater() {
        Handler(Looper.getMainLooper()).post {
            if (view == null) return@post
            val callbacks = pending.toList()
            pending.clear()
            callbacks.forEach { it.onMapReady(map) }
        }
    }
}
