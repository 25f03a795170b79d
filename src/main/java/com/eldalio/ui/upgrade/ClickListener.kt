/*
 * Handles the upgrade screen's two buttons by kind, casting ref to UpgradeFragment. Unlike the
 * settings listener it has no catch, so a failed navigation lookup throws, and any other kind
 * throws NullPointerException.
 */
package com.eldalio.ui.upgrade

import android.view.View
import androidx.navigation.Navigation.findNavController
import com.fishingtimesfree.R

class ClickListener(
        private val kind:Int,
        private val ref:Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                UpgradeFragment.openStorePage(ref as UpgradeFragment)
            }
            1 -> {
                (ref as UpgradeFragment).activity?.let {
                    findNavController(it, R.id.nav_host_fragment).navigate(R.id.selmebexClockFragment)
                }
            }
            else -> throw NullPointerException()
        }
    }

}
