/*
 * Handles the result of looking up a location at a picked point. It clears the pending flag, then
 * either stores the found Location and opens the confirm screen, or, when nothing was found, asks
 * the fragment to create a location at the same LatLng.
 */
package app.picklocation

import androidx.navigation.findNavController
import com.eldalio.model.location.Location
import com.eldalio.ui.picklocation.MapsFragment
import com.fishingtimesfree.R
import com.google.android.gms.maps.model.LatLng

internal class PickLocationCallback(
    private val mapsFragment: MapsFragment,
    private val latLng: LatLng
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        MapsFragment.mapViewModelOf(mapsFragment).pendingLiveData.value = false

        if (location != null) {
            mapsFragment.locationViewModel.selectedLocation = location
            try {
                mapsFragment.activity?.let {
                    it.findNavController(R.id.nav_host_fragment)
                        .navigate(R.id.confirmLocationFragment)
                }
            } catch (e: IllegalStateException) { }

        } else {
            mapsFragment.createLocationAt(latLng)
        }
    }

}
