/*
 * Stores the spinner's chosen TideStation in the given Location whenever the selection changes. A
 * negative position is skipped, and when the selection is cleared the location keeps its current
 * station. The selected item must be a TideStation, or the cast throws.
 */
package app.picklocation

import android.view.View
import android.widget.AdapterView
import com.eldalio.model.location.Location
import com.eldalio.model.location.TideStation

internal class TideStationSpinnerListener(private val location: Location) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        adapterView: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (position >= 0) {
            val value = adapterView.selectedItem as TideStation
            location.setSelectedTideStation(value)
        }
    }

    override fun onNothingSelected(view: AdapterView<*>?) { }
}
