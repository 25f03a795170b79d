/*
 * Holds one place's coordinates, timezone and list of nearby tide stations, plus an index choosing
 * one of them. selectedStation turns that index into a station, and setSelectedTideStation sets
 * the index by matching a station name. toString serializes the whole object, stations included,
 * to JSON with Gson.
 */
package com.eldalio.model.location

import android.util.Log
import androidx.annotation.Keep
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.util.TimeZone

@Keep
class Location {
    var name: String = ""
    var geonameid: Int = 0
    var country: String = ""
    var timezone: String = ""

    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var elevation: Int = 0
    var population: Int = 0
    var stations: Array<TideStation> = arrayOf<TideStation>()
    var selectedTideStation: Int = 0

    val selectedStation: TideStation?
        get() {
            // Only an index past the end is caught: with three stations, index 3 returns null.
            if (stations.size > selectedTideStation) {
                return stations[selectedTideStation]
            }
            return null
        }

    var latlng: LatLng
        get() {
            return LatLng(latitude, longitude)
        }
        set(value) {
            latitude  = value.latitude
            longitude = value.longitude
        }

    override fun toString(): String{
        return Gson().toJson(this)
    }

    fun halfHourTimeZone():Int {
        val tz: TimeZone = TimeZone.getTimeZone(timezone)
        // Gives the minutes left over after whole hours of the raw offset: +5:30 is 19800000 ms,
        // which is 330 minutes, and 330 % 60 is 30. A −3:30 zone gives −30, and an unknown id
        // falls back to GMT and gives 0.
        return ((tz.rawOffset / 1000 / 60 ) % 60)
    }

    fun setSelectedTideStation(tideStation: TideStation) {
        val len = stations.size
        for(count  in 0 until len) {
            var tStation = stations[count]
            // The loop does not stop at a match, so the last station with that name wins. With no
            // match, the old index is kept.
            if(tStation.name.equals(tideStation.name)) {
                selectedTideStation = count
                Log.d(Location::class.java.getName(),tideStation.name)
            }
        }
    }

    companion object {
    }
}
