/*
 * Holds the picked Location across configuration changes; it is null until set.
 */
package app.picklocation

import androidx.lifecycle.ViewModel
import com.eldalio.model.location.Location

class PickedLocationViewModel : ViewModel() {

    var selectedLocation : Location? = null
}
