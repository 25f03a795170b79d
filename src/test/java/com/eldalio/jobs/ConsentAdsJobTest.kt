/*
 * Checks that the consent answer decides both kinds of ad: the banner's text and the interstitial
 * manager's flag. The interstitial shows as an alert dialog, and its message is read back. The
 * negative answer must also survive a relaunch, which then loads non-personalised ads without a
 * second consent dialog.
 */
package com.eldalio.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import com.eldalio.MainActivity
import com.eldalio.jobs.ClockJobFixtures.text
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConsentAdsJobTest {

    /**
     * Shows the interstitial and returns the message of the newest alert dialog; the !! fails if
     * the view model has no interstitial manager.
     */
    private fun interstitialMessage(a: MainActivity): CharSequence? {
        a.getAppViewModel().interstitialManager!!.mInterstitialAd.show()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message
    }

    @Test
    fun personalisedAnswerGivesPersonalisedAds() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        ClockJobFixtures.answerConsent(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Ad (personalised)", a.text(R.id.adView))
        assertTrue(a.getAppViewModel().interstitialManager!!.showPersonalizedAds)
        assertEquals("Ad", interstitialMessage(a))
    }

    @Test
    fun nonPersonalisedAnswerGivesNonPersonalisedAdsAndIsKeptForTheNextLaunch() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        ClockJobFixtures.answerConsent(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Ad (non-personalised)", a.text(R.id.adView))
        assertFalse(a.getAppViewModel().interstitialManager!!.showPersonalizedAds)
        assertEquals("Ad (non-personalised)", interstitialMessage(a))

        // the stored answer loads the ads without asking again
        val again = startApp()
        // Still one consent dialog in the whole test, so the second launch did not ask.
        assertEquals(1, ClockJobFixtures.shownAlerts("Consent").size)
        assertEquals("Ad (non-personalised)", again.text(R.id.adView))
        assertFalse(again.getAppViewModel().interstitialManager!!.showPersonalizedAds)
    }
}
