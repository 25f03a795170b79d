/*
 * Adapts a failed Volley request to a location-list callback: the error is logged at info level,
 * then the callback gets null instead of a list.
 */
package app.location.fetch

import com.android.volley.Response
import com.android.volley.VolleyError
import android.util.Log
import com.eldalio.model.location.Location

class LocationErrorListener(private val callback: (ArrayList<Location>?) -> Unit): Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        Log.i("This is the error", "Error :" + error)
        // The callback always runs and receives null.
        callback(null)
    }
}
