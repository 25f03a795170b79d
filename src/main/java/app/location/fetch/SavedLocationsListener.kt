/*
 * Turns a Volley response into a list of locations and stores it in the repository's shared list
 * cache under cacheKey before passing it on. Any failure inside the try is logged and reported as
 * null.
 */
package app.location.fetch

import com.android.volley.Response
import com.google.gson.Gson
import android.util.Log
import com.eldalio.model.location.Location

class SavedLocationsListener<T>(private val repo: LocationRepository,
                                private val cacheKey: String,
                                private val callback: (ArrayList<Location>?) -> Unit
): Response.Listener<T> {

    override fun onResponse(response: T) {
        val json = response as String
        try {
            val gson = Gson()
            val locations = gson.fromJson(json, Array<Location>::class.java)
            val list = ArrayList<Location>()
            locations.toCollection(list)
            // The list is stored only after parsing succeeds, so a failure leaves any earlier
            // entry for this key in place.
            LocationRepository.locationListCache[cacheKey] = list
            callback(list)
        }
        catch (e: Exception) {
            Log.d(repo::class.java.name, e.toString())
            callback(null)
        }
    }
}
