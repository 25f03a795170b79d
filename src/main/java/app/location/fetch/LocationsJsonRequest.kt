/*
 * Extends Volley's StringRequest so that the given JSON text is sent as the request body with a
 * JSON content type. Responses and errors go to the supplied listeners.
 */
package app.location.fetch

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.eldalio.model.location.Location

class LocationsJsonRequest(repo: LocationRepository,
                           private val locationsJson: String,
                           cacheKey: String,
                           callback: ((ArrayList<Location>?) -> Unit)?,
                           method: Int,
                           url: String?,
                           listener: Response.Listener<String>,
                           errorListener: Response.ErrorListener): StringRequest(method, url, listener, errorListener) {
    // sends the locations JSON as the request body
    override fun getBody(): ByteArray {
        // Kotlin's toByteArray encodes the string as UTF-8 by default.
        return locationsJson.toByteArray()
    }

    override fun getBodyContentType(): String {
        return "application/json"
    }
}
