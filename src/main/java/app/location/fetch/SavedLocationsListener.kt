package app.location.fetch

import a.b.b.q
import a.c.b.a.d.m.p
import a.c.c.j
import android.util.Log
import com.eldalio.model.location.Location

class SavedLocationsListener<T>(private val repo: LocationRepository,
                                private val cacheKey: String,
                                private val callback: (List<Location>?) -> Unit
): q.b_2<T> {

    override fun a(response: T) {
        val json = response as String
        // Failures from here on are logged and reported as null, with nothing cached. The cast
        // above is outside this guard.
        try {
            val gson = j()
            val locations = gson.b(json, Array<Location>::class.java)
            val list = ArrayList<Location>()
            p.g1(locations, list)
            // The list is stored under cacheKey before the callback runs.
            LocationRepository.locationListCache[cacheKey] = list
            callback(list)
        }
        catch (e: Exception) {
            Log.d(repo::class.java.name, e.toString())
            callback(null)
        }
    }
}
