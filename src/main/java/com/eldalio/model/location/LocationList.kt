/*
 * Keeps an ordered list of locations and the index of the chosen one. The whole list can be
 * serialized to JSON with Gson.
 */
package com.eldalio.model.location

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
class LocationList {
    var selected = 0
    var locations: ArrayList<Location> = arrayListOf<Location>()

    fun getSelectedLocation():Location? {
        // An index out of range falls back to the first entry, so selected 5 with two locations
        // returns locations[0]. Only an empty list gives null.
        if(selected < 0 || selected > locations.size-1) {
            if( locations.size-1 >= 0) {
                return locations[0]
            }
        } else {
            return locations[selected]
        }
        return null
    }

    fun toJson(): String {
        val gson = Gson()
        val json = gson.toJson(this);
        return json
    }

    fun setSelected(location: Location) {
        for(find in locations.withIndex()) {
            // A match needs the exact same coordinates and name. The first match wins, and with no
            // match, selected is left as it was.
            if(find.value.latitude == location.latitude && find.value.longitude == location.longitude  && find.value.name == location.name ) {
                selected = find.index
                break
            }
        }
    }

    companion object {
    }
}
