/*
 * Keeps the chosen Location across configuration changes; it is null until one is picked.
 */
package app.jallerex

import androidx.lifecycle.ViewModel
import com.eldalio.model.location.Location

class JalleRexViewModel : ViewModel() {

    var selectedLocation: Location? = null

}
