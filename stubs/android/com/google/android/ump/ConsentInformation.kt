// Stand-in for the consent SDK's ConsentInformation (the real one needs that SDK and Google's
// consent servers): REQUIRED until the form is answered, then OBTAINED; kept in SharedPreferences.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentInformation internal constructor(context: Context) {
    private val prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    /** 0 until the form is answered, then 1 (non-personalised) or 2 (personalised). */
    val consentType: Int
        get() = prefs.getInt("consentType", 0)

    val consentStatus: Int
        get() = if (consentType == 0) ConsentStatus.REQUIRED else ConsentStatus.OBTAINED

    val isConsentFormAvailable: Boolean
        get() = true

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        successListener: OnConsentInfoUpdateSuccessListener,
        failureListener: OnConsentInfoUpdateFailureListener,
    ) {
        Handler(Looper.getMainLooper()).post { successListener.onConsentInfoUpdateSuccess() }
    }

    fun reset() {
        prefs.edit().clear().apply()
    }

    internal fun answer(type: Int) {
        prefs.edit().putInt("consentType", type).apply()
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    object ConsentStatus {
        const val REQUIRED = 2
        const val OBTAINED = 3
    }
}
