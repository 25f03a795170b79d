/*
 * Lists stored locations, each row with a select button and a delete button. The adapter's data is
 * a copy of the repository's list, taken at construction. Selecting marks the location as selected
 * in the repository, saves, then calls the handler. Deleting removes the location from the
 * repository's list, saves, then removes it from the adapter's copy so the list view updates.
 */
package app.jallerex

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.location.fetch.LocationRepository
import com.eldalio.model.location.Location
import com.fishingtimesfree.R
import com.google.android.material.button.MaterialButton

internal class LocationListAdapter(
    context: Context,
    resource: Int,
    private val locationService: LocationRepository,
    private val selectLocationHandler: (Location)->Unit
) : ArrayAdapter<Location>(context, resource, ArrayList(locationService.loadLocations().locations)) {
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Rows are reused when given, so the text, tags and listeners are set again on every bind
        // to match the current location.
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.managelocationsrow, parent, false)
        getItem(position)?.let { location->
            val tt = v.findViewById<TextView>(R.id.tf_manage_locations_location_name)
            tt.text = location.name
            val selectButton = v.findViewById<MaterialButton>(R.id.btn_select_location)
            // The location rides in the button's tag and is read back at click time, so a recycled
            // row acts on the location it was bound to last.
            selectButton.tag = location

            selectButton.setOnClickListener {
                if (selectButton.tag != null) {
                    (selectButton.tag as Location).let {
                        locationService.loadLocations().setSelected(it)
                        locationService.saveLocations()
                        selectLocationHandler(it)
                    }

                }
            }
            val btnDelete = v.findViewById<MaterialButton>(R.id.btn_delete_location)
            btnDelete.tag = location
            btnDelete.setOnClickListener {
                if (btnDelete.tag != null) {
                    (btnDelete.tag as Location).let {
                        // The repository's list and the adapter's copy are separate lists, so the
                        // location is removed from both; skipping either leaves the screen and the
                        // stored data out of step.
                        locationService.loadLocations().locations.remove(it)
                        locationService.saveLocations()
                        remove(it)
                    }
                }
            }
        }

        return v
    }
}
