/*
 * Takes a freshly loaded location list and replaces the stored data with it, then moves on. It
 * empties two database tables, stores the list in the repository, selects an entry at a valid
 * index, saves, and navigates to the clock screen.
 */
package app.miviro

import androidx.navigation.findNavController
import app.db.LocationDatabaseHelper
import app.location.fetch.LocationRepository
import com.eldalio.model.location.Location
import com.eldalio.ui.MiviRoFragment
import com.fishingtimesfree.R

internal class MiviRoCallback(
    private val fragment: MiviRoFragment,
    private val database: LocationDatabaseHelper,
    private val locationService: LocationRepository,
    private var selectedIndex: Int
) : (ArrayList<Location>?) -> Unit {
    override fun invoke(locations: ArrayList<Location>?) {
        // Both tables are emptied before the new list is stored; the second database handle is
        // closed after its delete.
        database.writableDatabase.delete("url_xml", null, null)
        database.writableDatabase.run {
            delete("location_store", null, null)
            close()
        }

        // A null list is stored as empty, and then nothing is selected or saved.
        locationService.loadLocations().locations = locations ?: ArrayList()

        if (locationService.loadLocations().locations.size > 0) {
            // Make sure selected is in list
            if (selectedIndex > locationService.loadLocations().locations.size - 1) {
                selectedIndex = 0
            }
            locationService.loadLocations().setSelected(locationService.loadLocations().locations[selectedIndex])
            locationService.saveLocations()
        }
        // findNavController throws IllegalStateException when no controller is attached. That is
        // caught here, so the current screen simply stays.
        try {
            fragment.activity?.let {
                it.findNavController(R.id.nav_host_fragment)
                    .navigate(R.id.action_miviRoFragment_to_selmebexClockFragment)
            }
        } catch (e: IllegalStateException) {
            // Ignore
        }
    }
}
