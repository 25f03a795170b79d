/*
 * Handles clicks from the settings screen's buttons, choosing an action by kind and casting ref to
 * the SettingsFragment that created it. Kind 0 raises a flag on the fragment's shared view model.
 * Kind 1 clears saved locations and internal files, then goes to the selmebex clock screen. Kind 2
 * only goes to that screen.
 */
package com.eldalio.ui.settings

import android.content.Context
import android.view.View
import androidx.navigation.Navigation.findNavController
import app.location.fetch.LocationRepository
import com.fishingtimesfree.R
import java.io.File

class ClickListener(
        private val kind:Int,
        private val ref:Any
) : View.OnClickListener {


    /**
     * Any kind other than 0, 1 or 2 throws NullPointerException, so the kinds passed in
     * SettingsFragment must stay within these branches.
     */
    override fun onClick(v: View) {
        val mContext:Context
        when (kind) {
            0 -> {
                SettingsFragment.getViewModelFrom(ref as SettingsFragment).flagLiveData.value = true
            }
            1 -> {
                // Reset: clear the saved locations and delete every file in internal storage
                mContext = (ref as SettingsFragment).requireContext()
                LocationRepository(mContext).loadLocations().locations = arrayListOf()
                LocationRepository(mContext).saveLocations()
                val listOfFiles = mContext.fileList()
                for( fileName in listOfFiles) {
                    val dir = mContext.filesDir
                    File(dir, fileName).delete()
                }
                try {
                    (ref as SettingsFragment).activity?.let {
                        // findNavController throws IllegalStateException when the activity has no
                        // navigation controller for that id, and the empty catch turns that case
                        // into a click that does nothing.
                        findNavController(it, R.id.nav_host_fragment).navigate(R.id.selmebexClockFragment)
                    }
                } catch (e: IllegalStateException) {
                }
            }
            2 -> {
                try {
                    (ref as SettingsFragment).activity?.let {
                        findNavController(it, R.id.nav_host_fragment)
                                .navigate(R.id.selmebexClockFragment)
                    }
                } catch (e: IllegalStateException) {
                }
            }
            else -> throw NullPointerException()
        }

    }
}
