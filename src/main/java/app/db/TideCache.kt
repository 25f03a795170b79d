package app.db

import android.content.Context
import android.util.Base64

import java.io.File
import java.io.FileOutputStream

/**
 * Description:
 * Permanent storage layer for tide times.
 *
 * TideTime data format:
 * ````
 * {
 *  "2019-3-29":[{"tide":"low","time":"11:07","level":"1.02"},{"tide":"high","time": "17:12","level":"4.59"}],
 * "2019-4-1":[{"time":"02:55","col":"#FF0000","tide":"low","level":"0.87"},{"time":"09:10","col":"#5C93D3","tide":"high","level":"4.99"},{"time":"15:46","col":"#B6872D","tide":"low","level":"0.68"},{"time":"21:53","col":"#17FF3A","tide":"high","level":"5.01"}]}
 * ```
 *
 * DiskCache file format
 * File: "<Year>-<Month>-<Base64(StationName)>.json"
 * Content:
 * full tidetime api format
 *
 *
 **/
class TideCache(val context: Context)
{

    // A simple HashMap as a memory cache
    // Format: "<Year>-<Month>-<Base64(StationName)>.json" -> <Content>
    var memoryCache: MutableMap<String, String> = mutableMapOf()

    fun buildFileName(year: Int, month: Int, stationName: String): String
    {
        // Kotlin encodes the name as UTF-8; lookups must build the name through this method so the
        // encoding and flags match. URL_SAFE writes - and _ for + and /, and NO_WRAP leaves out the
        // newline, so the name stays one file inside filesDir.
        val base64StationName: String = Base64.encodeToString(stationName.toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
        return "$year-$month-${base64StationName}.json"
    }

    fun saveTideTimes(year: Int, month: Int, stationName: String, jsonString: String)
    {
        val uniqueFileName = buildFileName(year, month, stationName);
        val cacheFile = File(context.filesDir, uniqueFileName);

        // RAM is updated before the disk write, so if the write throws, the entry stays in memory.
        // Each year, month and station keeps one entry; later saves replace it.
        memoryCache.put(uniqueFileName, jsonString); // Save in RAM and on disk

        // Opening truncates an existing file, so a save overwrites it; use closes the stream even
        // when the write throws.
        FileOutputStream(cacheFile).use { outputStream ->
            outputStream.write(jsonString.toByteArray());
        }

    }
}
