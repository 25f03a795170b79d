// Stand-in for the ads SDK's InterstitialAd (the real one needs the Google Mobile Ads SDK and ad
// servers): loads at once, and show() opens a plain full-screen dialog reading "Ad" with a Close button.
package com.google.android.gms.ads

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup

class InterstitialAd(private val context: Context) {
    var isLoaded: Boolean = false
        private set

    private var nonPersonalised = false

    fun loadAd(request: AdRequest) {
        nonPersonalised = request.isNonPersonalised
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        val activity = context as? Activity ?: return
        val dialog = AlertDialog.Builder(activity)
            .setMessage(if (nonPersonalised) "Ad (non-personalised)" else "Ad")
            .setPositiveButton("Close", null)
            .show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
