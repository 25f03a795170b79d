package app.selmebex.ui

import android.location.Location
import androidx.lifecycle.Observer
import app.location.fetch.LocationRepository
import app.picklocation.PickedLocationViewModel
import com.eldalio.ui.solunarclock.SelmebexClockFragment
import com.fishingtimesfree.R
import com.google.android.gms.maps.model.LatLng
import java.time.LocalDate

/**
 * Value must be a Location or null; any other type fails the cast with ClassCastException. A null
 * value does nothing, so pendingLocation is kept.
 */
class LocationObserver<T>(private val fragment: SelmebexClockFragment) : Observer<T> {
    override fun onChanged(value: T) {
        val loc = value as Location?
        if (loc != null) {
            // clear the pending location
            fragment.mainViewModel.pendingLocation.value = null
            // look up the location for the coordinates
            val repo = LocationRepository(fragment.requireContext())
            // loading is cleared at the start of the callback, whether or not a location was
            // found.
            fragment.mainViewModel.loading.value = true
            repo.fetchLocation(LatLng(loc.latitude, loc.longitude)) { picked ->
                fragment.mainViewModel.loading.value = false
                if (picked != null) {
                    LocalDate.now()
                    // locationViewModel must hold a PickedLocationViewModel; the picked location
                    // is stored before the navigation call.
                    val vm = fragment.locationViewModel.value as PickedLocationViewModel
                    vm.location = picked
                    try {
                        // navigate to the confirm location screen
                        val activity = fragment.activity
                        if (activity != null) {
                            b.a.a.a.a.B(activity, R.id.nav_host_fragment)
                                .f(R.id.confirmLocationFragment, null, null, null)
                        }
                    } catch (e: IllegalStateException) {
                        // ignore if navigation isn't available in this context
                    }
                }
            }
        }
    }
}
