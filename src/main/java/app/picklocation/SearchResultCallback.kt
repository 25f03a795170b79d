/*
 * Handles the result of a place search. It clears the pending flag, then centres the map on the
 * first returned location, or shows a "No result" dialog when the list is null or empty. The
 * dialog needs an attached activity, and the camera move needs a ready map; without them, nothing
 * is shown.
 */
package app.picklocation

import android.app.AlertDialog
import com.eldalio.model.location.Location
import com.eldalio.ui.picklocation.MapsFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

internal class SearchResultCallback(
    private val fragment: MapsFragment
) : (ArrayList<Location>?) -> Unit {
    override fun invoke(locations: ArrayList<Location>?) {
        MapsFragment.mapViewModelOf(fragment).pendingLiveData.value = false
        if (locations != null && locations.size > 0) {
            fragment.googleMap?.let {
                // Only the first match is used; any later results are ignored, and the camera
                // jumps there without animation.
                it.moveCamera(CameraUpdateFactory.newLatLng(LatLng(locations[0].latitude, locations[0].longitude)))
            }
        } else {
            fragment.activity?.let {
                AlertDialog.Builder(it)
                    .setMessage("Could not find a location for this search, please use map and scroll to desired location")
                    .setTitle("No result")
                    .setPositiveButton("OK", null)
                    .create()
                    .show()
            }
        }
    }

}
