package app.db

import a.b.b.q
import a.c.b.a.d.m.p

import com.eldalio.model.location.TideStation

import org.json.JSONObject

class TideResponseListener<T>(
    private val parser: TideParser,
    private val station: TideStation,
    private val year: Int,
    private val month: Int,
    private val callback: (Result<TideResult>) -> Unit
): q.b_2<Any>
{

    override fun a(response: Any)
    {
        // The cast is outside the try, so a response that is not a JSONObject throws here and the
        // callback is not called.
        val jsonResponseObject = response as JSONObject;
        try
        {
            val dataMap = parser.parseTides(jsonResponseObject);
            val sortedTideTimes = p.j1(dataMap);
            val result = TideResult(station, year, month, sortedTideTimes);


            // Runs only after parsing succeeded and stores the raw JSON; a failed write lands in
            // the catch and reports failure. A null cache skips saving.
            parser.cache?.saveTideTimes(year,month,station.name, jsonResponseObject.toString())


            callback(Result.success(result));
        }
        catch (e: Exception)
        {
            callback(Result.failure(e));
        }

    }

}
