/*
 * Shows and edits the location held in the shared view model's selectedLocation. onCreateView
 * fills the name field and the latitude/longitude label, and writes name edits straight back into
 * that location object. It shows the tide-station group only when the location has stations.
 * onViewCreated then asks the embedded map fragment for its map, and the callback centres a
 * satellite view on the location with a marker. On stop, the keyboard is hidden and the locations
 * are saved.
 */
package com.eldalio.ui.jallerex

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.ads.ViewIds
import app.jallerex.JalleRexViewModel
import app.jallerex.TideStationSelectedListener
import app.picklocation.TideStationAdapter
import app.location.fetch.LocationRepository
import base.util.view.keyboard.hideKeyboard
import com.fishingtimesfree.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class LocationDetailsFragment : Fragment() {

    private val viewModel: JalleRexViewModel by  activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_location_details, container, false)

        val locationNameText = root.findViewById<EditText>(ViewIds.tf_locationdetails_location)
        locationNameText.setText(viewModel.selectedLocation?.name)
        // For a latitude of 51.5 and a longitude of -0.1 this reads "51.5 / -0.1". With no
        // selected location, each part becomes "null", giving "null / null".
        val latLngText = (viewModel.selectedLocation?.latitude.toString() + " / " + viewModel.selectedLocation?.longitude.toString())
        root.findViewById<TextView>(ViewIds.tf_locationdetails_latlng).text = latLngText
        root.findViewById<EditText>(ViewIds.tf_locationdetails_location).addTextChangedListener(object: TextWatcher {
            // Every text change writes the new name into the selected location object itself. No
            // save happens here.
            override fun afterTextChanged(s: Editable?) { viewModel.selectedLocation?.name = s.toString() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // A null location or a null station list both count as zero stations, which sends the code
        // to the branch that hides the group.
        val tidestationCount = viewModel.selectedLocation?.stations?.size ?: 0
        if(tidestationCount > 0){
            val tideStationGroup = root.findViewById<androidx.constraintlayout.widget.Group>(ViewIds.tidestation_group)
            tideStationGroup.visibility = View.VISIBLE

            val tideStationSpinner = root.findViewById<Spinner>(ViewIds.spinner_locationdetails_tidestation)
            // The spinner gets an adapter only when selectedStation is non-null as well. Otherwise
            // the group is visible, but this code sets up no adapter for the spinner.
            viewModel.selectedLocation?.let { selectedLocation ->
                selectedLocation.selectedStation?.let {
                    if(selectedLocation.stations.size > 0) {
                        val adapter = TideStationAdapter(activity, R.layout.tidespinner_confirmlocation, selectedLocation.stations)
                        tideStationSpinner.adapter = adapter
                        // selectedTideStation is used as a spinner position, so it has to be a
                        // valid index into stations.
                        tideStationSpinner.setSelection(selectedLocation.selectedTideStation)
                        tideStationSpinner.onItemSelectedListener = TideStationSelectedListener(selectedLocation)
                    }
                }
            }
        } else {
            val tideStationGroup = root.findViewById<androidx.constraintlayout.widget.Group>(ViewIds.tidestation_group)
            tideStationGroup.visibility = View.GONE
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Runs once the map is ready. With no selected location, no type, camera or marker change is
     * made.
     */
    private val mapCallback = OnMapReadyCallback { googleMap ->
        viewModel.selectedLocation?.let { selectedLocation ->
            googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE

            val latLng = LatLng(selectedLocation.latitude, selectedLocation.longitude)

            // Zoom and centre are applied as two separate camera moves. Level 13 still holds after
            // the second move, because newLatLng changes only the target.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(13F))
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))

            googleMap.addMarker(MarkerOptions().position(latLng).title(selectedLocation.name))
        }
    }

    override fun onStop() {
        super.onStop()
        // The keyboard opened by the name field is hidden here, so it does not stay up after this
        // screen stops.
        hideKeyboard(this)

        // Locations are written out every time this screen stops, so its edits are kept.
        LocationRepository(requireContext()).saveLocations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When no fragment has this id, the nullable cast gives null and no map callback is
        // registered, so the map keeps its default view.
        val mapFragment = childFragmentManager.findFragmentById(R.id.location_details_map) as SupportMapFragment?
        mapFragment?.getMapAsync(mapCallback)
    }
}
