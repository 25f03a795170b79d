/*
 * Shows TideStation names in a spinner. The closed spinner uses the given layout, whose root must
 * be a LinearLayout holding a TextView with the id text. The drop-down uses tidespinner_text,
 * whose root must itself be a TextView. Both reuse convertView when it is given, and a null item
 * leaves its text empty.
 */
package app.picklocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.ViewIds
import com.eldalio.model.location.TideStation
import com.fishingtimesfree.R

internal class TideStationAdapter(context: Context?, private val layoutResId: Int, items: Array<TideStation>) :
    ArrayAdapter<TideStation>(context!!, layoutResId, items.toMutableList()) {
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val rowView = convertView ?: LayoutInflater.from(context).inflate(R.layout.tidespinner_text, parent, false)
        val textView = rowView as TextView
        textView.text = getItem(position)?.name
        return rowView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = convertView ?: LayoutInflater.from(context).inflate(layoutResId, parent, false)
        val rowLayout = rowView as LinearLayout
        val textView = rowLayout.findViewById<TextView>(ViewIds.text)
        textView.text = getItem(position)?.name
        return rowView
    }

}
