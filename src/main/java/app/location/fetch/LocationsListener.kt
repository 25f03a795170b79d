package app.location.fetch

import com.android.volley.Response
import com.google.gson.Gson
import com.eldalio.model.location.Location

class LocationsListener(repo: LocationRepository,
                      private val callback: ((ArrayList<Location>?) -> Unit)): Response.Listener<String> {

    override fun onResponse(response: String) {
        val json = response as String
        val gson = Gson()
        val locations = gson.fromJson(json, Array<Location>::class.java)
        val list = ArrayList<Location>()
        locations.toCollection(list)
        callback(list)
    }
}
