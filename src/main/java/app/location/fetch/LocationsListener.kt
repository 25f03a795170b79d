/*
 * Parses a Volley string response as a JSON array of locations with Gson and hands the result to
 * the callback as an ArrayList.
 */
package app.location.fetch

import com.android.volley.Response
import com.google.gson.Gson
import com.eldalio.model.location.Location

class LocationsListener(repo: LocationRepository,
                      private val callback: ((ArrayList<Location>?) -> Unit)): Response.Listener<String> {

    override fun onResponse(response: String) {
        val gson = Gson()
        val locations = gson.fromJson(response, Array<Location>::class.java)
        val list = ArrayList<Location>()
        locations.toCollection(list)
        callback(list)
    }
}
