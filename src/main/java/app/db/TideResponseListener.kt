/*
 * Handles a successful Volley response: it parses and sorts the dates, caches the raw JSON when a
 * cache exists, and then reports success. Any exception along the way reports failure instead.
 */
package app.db

import com.android.volley.Response

import com.eldalio.model.location.TideStation

import org.json.JSONObject

class TideResponseListener(
    private val parser: TideParser,
    private val station: TideStation,
    private val year: Int,
    private val month: Int,
    private val callback: (Result<TideResult>) -> Unit
): Response.Listener<JSONObject>
{

    override fun onResponse(response: JSONObject)
    {
        try
        {
            val dataMap = parser.parseTides(response);
            // Keys sort as strings, so 2019-10-1 comes before 2019-3-29.
            val sortedTideTimes = dataMap.toSortedMap();
            val result = TideResult(station, year, month, sortedTideTimes);


            parser.cache?.saveTideTimes(year,month,station.name, response.toString())


            callback(Result.success(result));
        }
        catch (e: Exception)
        {
            callback(Result.failure(e));
        }

    }

}
