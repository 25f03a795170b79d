package app.location.fetch

import a.b.b.q
import a.b.b.w.j

class LocationsJsonRequest(repo: LocationRepository,
                           private val locationsJson: String,
                           cacheKey: String,
                           callback: ((Any) -> Unit)?,
                           method: Int,
                           url: String?,
                           listener: q.b_2<String>,
                           errorListener: q.a_2): j(method, url, listener, errorListener) {
    // sends the locations JSON as the request body
    override fun f(): ByteArray {
        // Kotlin's toByteArray() with no argument encodes as UTF-8, so the body is the UTF-8 bytes
        // of the string.
        return locationsJson.toByteArray()
    }

    override fun g(): String {
        return "application/json"
    }
}
