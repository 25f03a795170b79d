/*
 * Turns a Volley request failure into a failed Result for the callback, after logging it under the
 * parser's class name.
 */
package app.db

import com.android.volley.Response
import com.android.volley.VolleyError

import android.util.Log

class TideErrorListener(private val parser: TideParser, private val callback: (Result<TideResult>) -> Unit): Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError?)
    {
        Log.d(parser.javaClass.name, "Baitclock Error: Statuscode: $error");
        callback(Result.failure(error!!));
    }

}
