/*
 * Turns a tide response object into lists of TideTime keyed by date string. Only keys with exactly
 * three dash-separated parts, such as 2019-3-29, are read. Each of these must hold an array of
 * objects with tide, time and level strings. A missing field or a value of the wrong type makes
 * the org.json getters throw JSONException, and TideResponseListener turns that into a failed
 * Result.
 */
package app.db

import android.content.Context

import com.eldalio.model.TideTime

import org.json.JSONObject

class TideParser(val context: Context, val cache: TideCache?)
{
    val baseUrl = "https://www.baitclock.example";

    fun parseTides(jsonResponseObject: JSONObject): Map<String,ArrayList<TideTime>>
    {
        // Station Tide
        val tideMap = mutableMapOf<String,ArrayList<TideTime>>();

        val jsonKeys = jsonResponseObject.names();
        if (jsonKeys != null)
        {
            for (i in 0 until jsonKeys.length())
            {
                val jsonKey = jsonKeys.getString(i);

                if (jsonKey != null && jsonKey.split("-").size == 3)
                {
                    val jsonDateTideArray = jsonResponseObject.getJSONArray(jsonKeys.getString(i));
                    val tideTimes = ArrayList<TideTime>();

                        for (k in 0 until jsonDateTideArray.length())
                        {
                            val tideTime = jsonDateTideArray.getJSONObject(k);
                            if (tideTime != null)
                            {
                                val tideType = tideTime.getString("tide");
                                val time = tideTime.getString("time");
                                val level = tideTime.getString("level");
                                val parsedTideTime = TideTime(
                                    tideType,
                                    time,
                                    level
                                );
                                tideTimes.add(parsedTideTime);
                                // The same list is stored again for each entry, so a date whose
                                // array is empty never gets a key.
                                tideMap.put(jsonKey, tideTimes);
                            }
                        }

                }
            }
        }

        return tideMap;
    }
}
