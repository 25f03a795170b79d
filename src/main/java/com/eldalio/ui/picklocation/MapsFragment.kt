/*
 * Lets the user choose a place, either by tapping a map or by running a text search, and turns a
 * tap into a new Location handed to a confirmation screen. onViewCreated wires a location
 * observer, asks for the map asynchronously and hooks the search button and keyboard action to
 * searchLocation. Map taps go through addLocation. When the network is up, addLocation asks the
 * store to look the point up. When it is down, it calls createLocationAt directly, which builds
 * the Location and navigates. Searches are answered from LocationRepository's cache or by a GET
 * request, and both paths end at a SearchResultCallback. Map type, tap count and selected location
 * live in activity-scoped view models, so they outlast this fragment's view.
 */
package com.eldalio.ui.picklocation

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation

import app.ads.FishingViewModel
import app.ads.ViewIds
import app.location.fetch.LocationFetchErrorListener
import app.location.fetch.LocationRepository
import app.location.fetch.SavedLocationsListener
import app.picklocation.LocationObserver
import app.picklocation.PickLocationCallback
import app.picklocation.PickedLocationViewModel
import app.picklocation.SearchResultCallback

import base.util.view.keyboard.hideKeyboard

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.eldalio.MainActivity
import com.eldalio.model.location.Location
import com.fishingtimesfree.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton

import java.net.URLEncoder
import java.util.HashMap
import java.util.TimeZone

class MapsFragment : Fragment() {
    /**
     * Scoped to the activity, so the selected location is shared with any fragment of the same
     * activity that asks for this view model.
     */
    val locationViewModel: PickedLocationViewModel by activityViewModels()

    private val mapViewModel: FishingViewModel by activityViewModels()

    /**
     * Null until onMapReady runs, so every use goes through a safe call, and calls made before
     * then do nothing.
     */
    var googleMap: GoogleMap? = null

    /**
     * When online, sets pendingLiveData to true and hands the tapped point to
     * PickLocationCallback. When offline, it skips the lookup and creates the location straight
     * away.
     */
    private fun addLocation(fragment: MapsFragment, latLng: LatLng) {
        val store = fragment.mapViewModel.locationStore
        if (fragment.mapViewModel.isNetworkAvailable()) {
            fragment.mapViewModel.pendingLiveData.value = true
            store.fetchLocation(LatLng(latLng.latitude, latLng.longitude), PickLocationCallback(fragment, latLng))
        } else {
            fragment.createLocationAt(latLng)
        }
    }

    /**
     * The number in the name is the saved count plus one, so with 4 saved locations the name
     * becomes "New Location 5". selectedLocation is set before navigating so the next screen can
     * read it.
     */
    fun createLocationAt(latLng: LatLng) {
        val size = mapViewModel.locationStore.loadLocations().locations.size + 1
        val pickedLocation = Location()
        locationViewModel.selectedLocation = pickedLocation
        pickedLocation.name = "New Location $size"
        val factor = 1000.0
        // round coordinates to three decimal places
        pickedLocation.latitude = Math.rint(latLng.latitude * factor) / factor
        pickedLocation.longitude = Math.rint(latLng.longitude * factor) / factor
        // Takes the device's default zone, not one derived from the picked coordinates.
        pickedLocation.timezone = TimeZone.getDefault().id
        try {
            val hostActivity = activity
            // Navigates only while attached to an activity. An IllegalStateException from the nav
            // lookup is caught, leaving the fragment where it is.
            hostActivity?.let { Navigation.findNavController(it, R.id.nav_host_fragment).navigate(R.id.confirmLocationFragment, null, null, null) }
        } catch (e: IllegalStateException) {
        }
    }

    private val mapReadyCallback = object : OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            googleMap = map
            val sydney = LatLng(-34.0, 151.0)
            val zoom = 13.0f
            // Zooms first and then centres, both without animation, on a fixed starting point that
            // may be replaced further down.
            googleMap?.moveCamera(CameraUpdateFactory.zoomTo(zoom))
            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(sydney))
            // Restores the map type stored in the view model, so a choice made from the menu
            // survives a new map instance.
            googleMap?.mapType = mapViewModel.mapType
            val addLocationListener = object : GoogleMap.OnMapClickListener {
                override fun onMapClick(latLng: LatLng) {
                    // The counter lives in the activity-scoped model and counts every tap. Taps 1
                    // and 2 add the point directly, and from tap 3 on a confirmation dialog is
                    // shown first.
                    mapViewModel.reviewAttempts++
                    // after the first two taps, ask before adding a location
                    if (mapViewModel.reviewAttempts > 2) {
                        val dialog = activity?.let {
                            AlertDialog.Builder(it)
                                .setMessage("Do you want to add this location to your list?")
                                .setTitle("Add Location")
                                .setPositiveButton("YES") { dialog, which ->
                                    addLocation(this@MapsFragment, latLng)
                                }
                                .setNegativeButton("NO", null)
                                .create()
                        }
                        if (dialog != null) {
                            // The dialog's buttons exist only once it is shown, so the negative
                            // button is coloured in the show listener.
                            dialog.setOnShowListener(object : DialogInterface.OnShowListener {
                                override fun onShow(shownDialog: DialogInterface) {
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                        .setBackgroundColor(Color.RED)
                                }
                            })
                        }
                        dialog?.show()
                    } else {
                        addLocation(this@MapsFragment, latLng)
                    }
                }
            }
            map.setOnMapClickListener(addLocationListener)
            // Long presses are captured and ignored.
            val noOpListener = object : GoogleMap.OnMapLongClickListener {
                override fun onMapLongClick(latLng: LatLng) {
                }
            }
            map.setOnMapLongClickListener(noOpListener)

            // Runs after googleMap is assigned, so the my-location layer can be turned on when
            // permission is held.
            enableMyLocation(this@MapsFragment)

            val location = locationViewModel.selectedLocation
            // An already selected location overrides the starting point. Otherwise the activity is
            // asked to detect the current position.
            if (location != null) {
                val latLng = LatLng(location.latitude, location.longitude)
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            } else {
                (requireActivity() as MainActivity).detectLocation()
            }

        }
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mapview_options, menu)
    }

    /**
     * Unknown items reapply the stored map type. The method returns false for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.map_hybrid -> {
                mapViewModel.mapType = GoogleMap.MAP_TYPE_SATELLITE
                googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
            R.id.map_street -> {
                mapViewModel.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            R.id.map_terrain -> {
                mapViewModel.mapType = GoogleMap.MAP_TYPE_TERRAIN
                googleMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
            else -> {
                googleMap?.mapType = mapViewModel.mapType
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so the cache is cleared and the next
        // findViewCached looks them up again.
        viewCache?.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reset on each new view.
        mapViewModel.isLocationReady = false
        // Required for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_mapview, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Tied to viewLifecycleOwner, so the observer stops receiving updates when the view is
        // destroyed.
        mapViewModel.locationLiveData.observe(viewLifecycleOwner,
            LocationObserver(
                this
            )
        )

        // If the child map fragment is not found, the ready callback never runs and googleMap
        // stays null.
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment?
        mapFragment?.getMapAsync(mapReadyCallback)

        val btnSearch = findViewCached(ViewIds.btn_search_map_right) as MaterialButton
        btnSearch.setOnClickListener {
            hideKeyboard(this)
            val tfSearch = findViewCached(ViewIds.tf_search_map) as EditText
            searchLocation(
                this,
                tfSearch.text.toString()
            )
        }

        val searchField = findViewCached(ViewIds.tf_search_map) as EditText

        // Returns true, consuming the event, only for the search action. Any other action is left
        // to default handling.
        searchField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?) =
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(this@MapsFragment)
                    searchLocation(
                        this@MapsFragment,
                        v.text.toString()
                    )
                    true
                } else false

        })
    }


    /**
     * pendingLiveData is set before the cache check. A cache hit calls the handler synchronously
     * and sends no request. The cache is keyed by the exact query text, so "Paris" and "paris "
     * are separate entries.
     */
    private fun searchLocation(fragment: MapsFragment, locationName: String) {
        fragment.mapViewModel.pendingLiveData.value = true
        val store = fragment.mapViewModel.locationStore
        val handler = SearchResultCallback(fragment)
        if (LocationRepository.locationListCache.get(locationName) != null) {
            Log.d(
                LocationRepository::class.java.getName(),
                "Cached Location Search"
            )
            handler.invoke(LocationRepository.locationListCache.get(locationName))
            return
        }

        // Every search goes through the process's one request queue.
        val queue = LocationRepository.requestQueue(store.context)
        // The query is URL-encoded as UTF-8, so spaces and symbols survive in the query string.
        val url = "https://api.example/api/locationsearch?q=" + URLEncoder.encode(locationName, "UTF-8") + "&id=YOUR_APP_ID"
        // Both the success listener and the error listener are given the same handler, so every
        // request finishes in SearchResultCallback.
        queue.add(
            StringRequest(
                Request.Method.GET,
                url,
                SavedLocationsListener(store, locationName, handler),
                LocationFetchErrorListener(
                    store,
                    handler
                )
            )
        )
    }
    /**
     * Maps view IDs to looked-up views. It is created on first use and emptied in onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns null without caching when the fragment has no view. A null lookup result is stored,
     * but because get then returns null, the lookup is retried on the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache?.get(id)
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache?.set(id, view)
        }

        return view
    }

    companion object {
        /**
         * Either the fine or the coarse permission is enough. No permission is requested here, and
         * nothing happens without one or before the map exists.
         */
        fun enableMyLocation(fragment: MapsFragment) {
            if (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val map = fragment.googleMap
                if (map != null) {
                    map.isMyLocationEnabled = true
                }
            }
        }

        /**
         * Gives code outside the fragment access to the otherwise private activity-scoped view
         * model.
         */
        fun mapViewModelOf(fragment: MapsFragment): FishingViewModel = fragment.mapViewModel
    }
}
