// Stand-in for the user-messaging (consent) SDK's UserMessagingPlatform (the real one needs that
// SDK and Google's consent servers): hands out the stored consent and a plain consent form.
package com.google.android.ump

import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = ConsentInformation(context.applicationContext)

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener,
    ) {
        val form = ConsentForm(getConsentInformation(context))
        Handler(Looper.getMainLooper()).post { successListener.onConsentFormLoadSuccess(form) }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}
