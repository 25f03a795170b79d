// Stand-in for the consent SDK's ConsentForm (the real one needs that SDK and Google's consent
// servers): a plain AlertDialog asking whether ads may be personalised.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper

class ConsentForm internal constructor(private val information: ConsentInformation) {
    fun show(activity: Activity, dismissedListener: OnConsentFormDismissedListener) {
        val answer = { type: Int ->
            information.answer(type)
            Handler(Looper.getMainLooper()).post { dismissedListener.onConsentFormDismissed(null) }
        }
        AlertDialog.Builder(activity)
            .setTitle("Consent")
            .setMessage("May the ads in this app be personalised for you?")
            .setPositiveButton("Personalised ads") { _, _ -> answer(2) }
            .setNegativeButton("Non-personalised ads") { _, _ -> answer(1) }
            .setCancelable(false)
            .show()
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
