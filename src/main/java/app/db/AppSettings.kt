/*
 * Reads a private shared-preferences store: the first-view flag and view count once at
 * construction, and the display setting on each call, defaulting to "metric".
 */
package app.db

import android.content.Context
import android.content.SharedPreferences

class AppSettings(
    val context: Context
) {
    val prefs: SharedPreferences = context.getSharedPreferences(
        "com.eldalio", Context.MODE_PRIVATE
    )

    var firstView = prefs.getBoolean("firstView", true)
    var viewCount = prefs.getInt("viewCount", 0)

    fun getDisplaySettings(): String {
        return prefs.getString("displaySettings", "metric") ?: "metric"
    }
}
