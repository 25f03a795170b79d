package app.location.fetch

import a.b.b.q
import a.b.b.u
import android.util.Log

class LocationErrorListener(private val callback: (Any?) -> Unit?): q.a_2 {

    override fun a(error: u?) {
        Log.i("This is the error", "Error :" + error)
        // callback is never null, so it always runs and receives null.
        callback?.let {
            it(null)
        }
    }
}
