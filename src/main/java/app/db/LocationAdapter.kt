/*
 * Adapter over a fixed list of locations that shows each location's name as an 18sp TextView;
 * drop-down rows add padding and turn the entry named "add location..." into a centered, colored
 * "ADD LOCATION" row.
 */
package app.db

import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.eldalio.model.location.Location

class LocationAdapter(
    context: Context,
    resource: Int,
    val locations: List<Location>
) : ArrayAdapter<Location>(context, resource, locations) {
    /**
     * densityDpi / 160 is integer division done before multiplying, e.g. 480 dpi turns 10 into 30.
     */
    fun dp(value: Int): Int {
        return context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT * value
    }

    override fun getCount() : Int {
        return locations.size
    }

    override fun getItem(position: Int): Location? {
        return locations[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new TextView is built on every call; convertView is never reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = TextView(context)
        view.textSize = 18f
        view.text = locations[position].name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = TextView(context)
        view.textSize = 18f
        view.setPadding(dp(10), dp(10), dp(10), dp(10))
        view.text = locations[position].name
        if (locations[position].name == "add location...") {
            view.text = "ADD LOCATION"
            view.setTextColor(Color.parseColor("#ff0091ea"))
            view.gravity = Gravity.CENTER
        }
        return view
    }
}
