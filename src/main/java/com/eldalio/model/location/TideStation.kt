/*
 * A plain holder for one tide station: its id, name, type, country, timezone, coordinates and
 * distance. Location picks among these by name.
 */
package com.eldalio.model.location

import androidx.annotation.Keep

@Keep
class TideStation {
    var distance: Int = 0
    var id : Int = 0

    var lat : Double =0.0
    var lng : Double =0.0

    var name : String = ""
    var type: String = ""
    var country_code : String = ""
    var country : String = ""
    var tz: String = ""
}
