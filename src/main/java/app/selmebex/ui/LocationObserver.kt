package app.selmebex.ui

import android.location.Location
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import app.location.fetch.LocationRepository
import com.eldalio.ui.solunarclock.SelmebexClockFragment
import com.fishingtimesfree.R
import com.google.android.gms.maps.model.LatLng

/**
 * Value must be a Location or null; any other type fails the cast with ClassCastException. A null
 * value does nothing, so locationLiveData is kept.
 */
class LocationObserver<T>(private val fragment: SelmebexClockFragment) : Observer<T> {
    override fun onChanged(value: T) {
        val loc = value as Location?
        if (loc != null) {
            // clear the pending location
            fragment.mainViewModel.locationLiveData.value = null
            // look up the location for the coordinates
            val repo = LocationRepository(fragment.requireContext())
            // pendingLiveData is cleared at the start of the callback, whether or not a location
            // was found.
            fragment.mainViewModel.pendingLiveData.value = true
            repo.fetchLocation(LatLng(loc.latitude, loc.longitude)) { picked ->
                fragment.mainViewModel.pendingLiveData.value = false
                if (picked != null) {
                    // The picked location is stored in locationViewModel before the navigation
                    // call.
                    val vm = fragment.locationViewModel
                    vm.selectedLocation = picked
                    try {
                        // navigate to the confirm location screen
                        val activity = fragment.activity
                        if (activity != null) {
                            Navigation.findNavController(activity, R.id.nav_host_fragment)
                                .navigate(R.id.confirmLocationFragment, null, null, null)
                        }
                    } catch (e: IllegalStateException) {
                        // ignore if navigation isn't available in this context
                    }
                }
            }
        }
    }
}
