/*
 * Stores the tide station picked in the spinner on the selected location and redraws the clock.
 * The work is skipped when the picked position matches the index already stored.
 */
package app.selmebex.ui

import android.view.View
import android.widget.AdapterView
import com.eldalio.model.location.TideStation
import com.eldalio.ui.solunarclock.SelmebexClockFragment

class TideStationSpinnerListener internal constructor(private val fragment: SelmebexClockFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (position >= 0) {
            val selectedTideStation: TideStation = parent.selectedItem as TideStation
            // only update when the user selected a different tide station than the one already selected
            val currentLocation = fragment.locationService.loadLocations().getSelectedLocation()
            // position is compared with selectedTideStation as an index. With no selected location
            // the code still saves and redraws, though the ?. call sets nothing.
            if (currentLocation == null || position != currentLocation.selectedTideStation) {
                fragment.locationService.loadLocations().getSelectedLocation()
                    ?.setSelectedTideStation(selectedTideStation)
                fragment.locationService.saveLocations()
                fragment.updateClockView()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing to do
    }
}
