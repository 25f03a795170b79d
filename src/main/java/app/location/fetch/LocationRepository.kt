/*
 * Keeps a saved location list in a process-wide cache that is persisted as JSON in shared
 * preferences, and looks up single locations by coordinates over HTTP through one shared Volley
 * queue. loadLocations fills the list from preferences and saveLocations writes it back.
 * fetchLocation answers from an in-memory map when it can; otherwise it queues a request whose
 * listener parses, checks and caches the reply.
 */
package app.location.fetch

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.eldalio.model.location.Location
import com.eldalio.model.location.LocationList
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class LocationRepository(val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("com.eldalio", Context.MODE_PRIVATE)

    fun loadLocations(): LocationList {
        // Preferences are read only while the shared list is empty, so changes made in memory take
        // precedence over stored data. If no string is stored, the existing empty list is
        // returned.
        if (cachedLocations.locations.size == 0) {
            prefs.getString("locations", null)?.let {
            val gson = Gson()
            try {
                val locations = gson.fromJson(it, LocationList::class.java)
                    // Gson yields null for empty input, and that case becomes an empty list.
                    cachedLocations = locations ?: LocationList()
                }
                catch (e: JsonSyntaxException) {
                    cachedLocations = LocationList()
                }
            }
        }
        return cachedLocations
    }

    fun saveLocations() {
        val editor = prefs.edit()
        editor.putString("locations", cachedLocations.toJson())
        editor.apply()
    }

    fun fetchLocation(latLng: LatLng, handler: (Location?) -> Unit) {
        // Answers straight from the map when these exact coordinates were fetched before. Failed
        // lookups are never stored, so they are requested again.
        locationCache[latLng]?.let {
            Log.d(this::class.java.name, "Cached Location")
            handler(it)
            return
        }
        val request = StringRequest(Request.Method.GET, "https://www.app.example/api/locationsearch?lat=" + latLng.latitude + "&lng=" + latLng.longitude,
            LocationFetchListener(latLng, handler),
            Response.ErrorListener {
                Log.d(this::class.java.name, it.toString())
                handler(null)
            })
        requestQueue(context).add(request)
    }

    class LocationFetchListener(private val latLng: LatLng, private val handler: (Location?) -> Unit): Response.Listener<String> {
        override fun onResponse(response: String) {
            val gson = Gson()
            var location: Location? = null
            try {
                location = gson.fromJson(response, Location::class.java)
            } catch (e: JsonSyntaxException) {
                // an unparsable response leaves the location null
            }
            // A geonameid of 0 counts as no match. When the location is already null, the safe
            // call gives null and this check is skipped.
            if (location?.geonameid == 0) {
                location = null
            }
            if (location != null) {
                // round the coordinates to three decimal places
                location.latitude =
                    Math.rint(latLng.latitude * 1000) / 1000
                location.longitude =
                    Math.rint(latLng.longitude * 1000) / 1000
                locationCache[latLng] = location
            }
            handler(location)
        }
    }

    companion object {
        val locationCache = mutableMapOf<LatLng, Location>()
        val locationListCache = mutableMapOf<String, ArrayList<Location>>()
        var cachedLocations = LocationList()

        // Each queue starts dispatcher threads that run until it is stopped, so all requests share
        // one, made on first use.
        private var sharedQueue: RequestQueue? = null

        fun requestQueue(context: Context): RequestQueue =
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
    }
}
