/*
 * Fills the help screen from the activity-scoped fishing view model. When a fishing time is
 * present it is passed to the clock view, and the low and high tide rows are shown only if that
 * time has tide times. Without a fishing time, the layout is returned as inflated.
 */
package com.eldalio.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.ads.FishingViewModel
import app.ads.ViewIds
import com.eldalio.clock.FishingClock
import com.fishingtimesfree.R

class HelpFragment : Fragment() {

    /**
     * The fragment gets this view model from its activity, so it is the same instance that other
     * fragments of that activity get.
     */
    private val viewModel: FishingViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_help, container, false)
        viewModel.fishingTime?.let { fishingTime ->
            root.findViewById<FishingClock>(ViewIds.selmebexClock).setData(fishingTime)
            root.findViewById<FishingClock>(ViewIds.selmebexClock).invalidate()

            // The two rows always switch together. An empty tide list sets them to GONE, so they
            // take up no space.
            if(fishingTime.tideTimes.size > 0) {
                root.findViewById<LinearLayout>(ViewIds.lowtide_row).visibility = View.VISIBLE
                root.findViewById<LinearLayout>(ViewIds.hightide_row).visibility = View.VISIBLE
            } else {
                root.findViewById<LinearLayout>(ViewIds.lowtide_row).visibility = View.GONE
                root.findViewById<LinearLayout>(ViewIds.hightide_row).visibility = View.GONE
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
