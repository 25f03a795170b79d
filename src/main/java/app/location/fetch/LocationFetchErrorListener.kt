package app.location.fetch

import a.b.b.q
import a.b.b.u
import android.util.Log

class LocationFetchErrorListener(private val repo: LocationRepository,
                                 private val callback: (Any?) -> Unit
): q.a_2 {

    override fun a(error: u) {
        Log.d(repo::class.java.name, error.toString())
        // The error is only logged; the callback always receives null.
        callback(null)
    }
}
