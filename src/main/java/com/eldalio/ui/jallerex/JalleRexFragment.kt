/*
 * Lists the saved locations and sends the user to other screens through the activity's nav host.
 * Tapping a row stores that location in the activity-scoped view model and then opens the details
 * screen. The button opens the map screen.
 */
package com.eldalio.ui.jallerex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import app.ads.ViewIds
import app.location.fetch.LocationRepository
import app.jallerex.LocationListAdapter
import app.jallerex.JalleRexViewModel
import com.fishingtimesfree.R
import com.google.android.material.button.MaterialButton

class JalleRexFragment : Fragment() {

    /**
     * LocationDetailsFragment reads selectedLocation from an activity-scoped JalleRexViewModel
     * too, so the row tapped here is what that screen shows.
     */
    private val viewModel: JalleRexViewModel by  activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_manage_locations, container, false)
        val locationsListView = root.findViewById<ListView>(ViewIds.listview_manage_locations)

        // selectedLocation is assigned before navigate is called, so it is already set when the
        // details screen builds its view.
        locationsListView.adapter = LocationListAdapter(requireContext(), R.id.tf_manage_locations_location_name, LocationRepository(requireContext()), { location ->
            viewModel.selectedLocation = location
            // If no nav controller can be found, findNavController throws IllegalStateException,
            // and the empty catch turns the tap into a no-op. A null activity also skips
            // navigation.
            try {
                activity?.let {
                    Navigation.findNavController(it, R.id.nav_host_fragment)
                            .navigate(R.id.locationDetailsFragment)
                }
            }
            catch(e: IllegalStateException) { }
        })

        // This uses the same guarded navigation as the row tap, but it leaves selectedLocation
        // unchanged.
        root.findViewById<MaterialButton>(ViewIds.btn_selectlocation).setOnClickListener {
            try {
                activity?.let {
                    Navigation.findNavController(it, R.id.nav_host_fragment)
                            .navigate(R.id.googleMapsFragment)
                }
            }
            catch(e: IllegalStateException) { }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
