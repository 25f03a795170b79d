/*
 * A flat record of one location, with its tide station name and an integer selected flag. Here
 * geonameid is kept as text.
 */
package com.eldalio.model.location

import androidx.annotation.Keep

@Keep()
class OldLocation (var name: String, var geonameid: String, var latitude: Double,
var longitude: Double,var tideStation: String, var selected: Int )
