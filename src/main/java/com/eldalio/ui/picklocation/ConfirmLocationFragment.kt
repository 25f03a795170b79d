/*
 * Shows the place chosen on the map in an editable form and stores it when the user confirms. The
 * picked location comes from the activity-scoped PickedLocationViewModel, and the save goes
 * through FishingViewModel's LocationRepository. The tide station spinner writes the choice
 * straight into that same location object, so whatever is chosen there is stored with it. Saving
 * then navigates to the clock screen.
 */
package com.eldalio.ui.picklocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.ads.FishingViewModel
import app.picklocation.PickedLocationViewModel
import app.picklocation.TideStationAdapter
import app.picklocation.TideStationSpinnerListener
import com.fishingtimesfree.R

/**
 * Shows the location picked on the map; saving adds it to the saved locations, selects it and
 * returns to the clock.
 */
class ConfirmLocationFragment : Fragment() {
    /**
     * Both view models are scoped to the activity, so this screen sees the location the map screen
     * put there and the same repository the rest of the app uses.
     */
    private val locationViewModel: PickedLocationViewModel by activityViewModels()
    private val mainViewModel: FishingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_confirm_location, container, false)
        // With no picked location, the bare layout is returned with no text filled in and no click
        // listener, so Save does nothing.
        val location = locationViewModel.selectedLocation ?: return root

        val nameText = root.findViewById<EditText>(R.id.tf_edit_location)
        nameText.setText(location.name)
        root.findViewById<TextView>(R.id.tf_latlng).text = "${location.latitude} / ${location.longitude}"
        root.findViewById<TextView>(R.id.tf_timezone_label).text = location.timezone

        // Locations with no nearby stations hide the whole tide selection block rather than
        // showing an empty spinner.
        if (location.stations.isNotEmpty()) {
            val stationSpinner = root.findViewById<Spinner>(R.id.spinner_dialog_stationname)
            stationSpinner.adapter = TideStationAdapter(activity, R.layout.tidespinner_confirmlocation, location.stations)
            stationSpinner.setSelection(location.selectedTideStation)
            stationSpinner.onItemSelectedListener = TideStationSpinnerListener(location)
        } else {
            root.findViewById<View>(R.id.tideselection).visibility = View.GONE
        }

        root.findViewById<Button>(R.id.btn_save_location).setOnClickListener {
            // The name is read when Save is clicked, so edits made in the text field are kept.
            location.name = nameText.text.toString()
            // saveLocations is given no list, so the location is added to and selected on the list
            // that loadLocations returned before saveLocations is called.
            val locationList = mainViewModel.locationStore.loadLocations()
            locationList.locations.add(location)
            locationList.setSelected(location)
            mainViewModel.locationStore.saveLocations()
            findNavController().navigate(R.id.action_confirmLocationFragment_to_selmebexClockFragment)
        }
        return root
    }
}
