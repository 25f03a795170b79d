/*
 * Reacts to a choice in the location spinner. The entry named with the fragment's add-location
 * label opens the map screen instead of selecting anything. Any other entry is marked selected and
 * saved, and the result then refreshes the tide stations and the clock.
 */
package app.selmebex.ui

import android.view.View
import android.widget.AdapterView
import androidx.navigation.Navigation
import app.db.LocationAdapter
import com.eldalio.ui.solunarclock.SelmebexClockFragment
import com.fishingtimesfree.R

class LocationSpinnerListener(private val fragment: SelmebexClockFragment, private val adapter: LocationAdapter) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position >= 0) {
            // position indexes adapter.locations directly, so the spinner items must be in the
            // same order as that list.
            val location = adapter.locations[position]
            if (location.name == fragment.addLocationLabel) {
                try {
                    val activity = fragment.activity
                    if (activity != null) {
                        Navigation.findNavController(activity, R.id.nav_host_fragment)
                            .navigate(R.id.googleMapsFragment, null, null, null)
                    }
                } catch (e: IllegalStateException) {
                    // ignore if navigation isn't available in this context
                }
                // Returning here keeps the add-location entry from ever being stored as the
                // selected location.
                return
            }

            // The selection is set and saved before it is read back through getSelectedLocation.
            // updateClockView runs even when that read returns null.
            fragment.locationService.loadLocations().setSelected(location)
            fragment.locationService.saveLocations()
            val selectedLocation = fragment.locationService.loadLocations().getSelectedLocation()
            if (selectedLocation != null) fragment.updateTideStations(selectedLocation)
            fragment.updateClockView()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing to do
    }
}
