/*
 * Shows the upgrade offer and attaches one ClickListener per button, passing itself as ref so that
 * the listener can open the store or navigate.
 */
package com.eldalio.ui.upgrade

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.ads.ViewIds
import com.fishingtimesfree.R
import com.google.android.material.button.MaterialButton

/**
 * Upgrade offer: kind 0 opens the store page, kind 1 returns to the selmebex clock.
 */
class UpgradeFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val upgradeView = inflater.inflate(R.layout.fragment_upgrade, container, false)

        // Kind 0 is the upgrade button and kind 1 the decline button; these numbers must match the
        // branches in the upgrade ClickListener.
        upgradeView.findViewById<MaterialButton>(ViewIds.btn_upgrade).setOnClickListener(ClickListener(kind=0, ref=this))
        upgradeView.findViewById<Button>(ViewIds.btn_no_thanks).setOnClickListener(ClickListener(kind=1, ref=this))

        return upgradeView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        // Opens the store app if available, otherwise the store web page
        fun openStorePage(fragment: UpgradeFragment) {
            val appPackageName = "com.eldalio"
            // The market scheme targets an installed store app. resolveActivity returns null when
            // no app can handle it, which sends control to the web URL built from the same package
            // name.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
            if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                fragment.startActivity(intent)
            } else {
                val webIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
                // If neither intent resolves, the click does nothing, because startActivity with
                // no matching handler would throw ActivityNotFoundException.
                if (webIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    fragment.startActivity(webIntent)
                }
            }
        }
    }

}
