package app.location.fetch

import a.b.b.q
import a.c.b.a.d.m.p
import a.c.c.j
import com.eldalio.model.location.Location

class LocationsListener<T>(repo: LocationRepository,
                      private val callback: ((List<Location>) -> Unit)): q.b_2<T> {

    override fun a(response: T) {
        // The response must be a String whatever T is. Any other type fails this cast at runtime.
        val json = response as String
        val gson = j()
        val locations = gson.b(json, Array<Location>::class.java)
        val list = mutableListOf<Location>()
        p.g1(locations, list)
        callback(list)
    }
}
