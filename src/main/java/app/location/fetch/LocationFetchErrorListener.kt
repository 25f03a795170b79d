/*
 * Handles a failed Volley request for a location list by logging the error under the repository's
 * class name and then calling the callback with null.
 */
package app.location.fetch

import com.android.volley.Response
import com.android.volley.VolleyError
import android.util.Log
import com.eldalio.model.location.Location

class LocationFetchErrorListener(private val repo: LocationRepository,
                                 private val callback: (ArrayList<Location>?) -> Unit
): Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        Log.d(repo::class.java.name, error.toString())
        callback(null)
    }
}
