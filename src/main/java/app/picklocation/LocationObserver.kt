/*
 * Moves the map camera to each non-null Location it receives, then calls enableMyLocation. The
 * shared LiveData is set back to null first, so one value is acted on only once, and the null that
 * follows is skipped. If the map is not ready yet, the location is dropped.
 */
package app.picklocation

import android.location.Location
import android.util.Log
import androidx.lifecycle.Observer
import com.eldalio.ui.picklocation.MapsFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

internal class LocationObserver(private val fragment: MapsFragment) : Observer<Location?> {
    override fun onChanged(location: Location?) {
        Log.d(fragment.javaClass.name, "Go To location " + location?.longitude)
        location?.let { loc ->
            MapsFragment.mapViewModelOf(fragment).locationLiveData.value = null
            fragment.googleMap?.let { map ->
                val latLng = LatLng(loc.latitude, loc.longitude)
                map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                MapsFragment.enableMyLocation(fragment)
            }
        }
    }

}
