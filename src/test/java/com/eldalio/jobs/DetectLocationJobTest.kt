/*
 * Exercises the toolbar's detect-location action in both permission states. With both location
 * permissions granted and a GPS fix set on the shadow LocationManager, the action looks up the
 * place and lands on the confirm screen. Without them, the activity requests the fine permission.
 * A denial shows the previously-denied dialog only once the consent dialog has been answered. When
 * a rationale is wanted, the explanation dialog's positive button issues a fresh request.
 */
package com.eldalio.jobs

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eldalio.jobs.ClockJobFixtures.answerConsent
import com.eldalio.jobs.ClockJobFixtures.startWith
import com.eldalio.jobs.ClockJobFixtures.sydney
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Detect location, the clock's toolbar action. */
@RunWith(RobolectricTestRunner::class)
class DetectLocationJobTest {
    /**
     * A getter, so each use reads the current test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * Matches AppCompat dialogs by their title view, among those still showing, and returns null
     * when none matches; callers use that null, or its absence, as the assertion.
     */
    private fun shownDialog(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .firstOrNull { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }

    @Test
    fun withPermissionTheDeviceLocationIsLookedUpAndOpensTheConfirmScreen() {
        shadowOf(app).grantPermissions(fine, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A fix at Adelaide's coordinates, with its time set to now.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -34.9285; longitude = 138.6007; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val activity = startWith(sydney())

        shadowOf(activity).clickMenuItem(R.id.action_detect_location)
        waitUntil { activity.navController().currentDestination?.id == R.id.confirmLocationFragment }
        assertEquals("Adelaide", activity.findViewById<TextView>(R.id.tf_edit_location).text.toString())
    }

    @Test
    fun withoutPermissionItAsksExplainsAndReportsADenialOnceConsentWasObtained() {
        val first = startWith(sydney())
        shadowOf(first).clickMenuItem(R.id.action_detect_location)
        // Only the fine permission is requested, not the coarse one.
        assertEquals(listOf(fine), shadowOf(first).lastRequestedPermission.requestedPermissions.toList())
        // The denial is delivered by calling the activity's callback directly, with request code
        // 0.
        first.onRequestPermissionsResult(0, arrayOf(fine), intArrayOf(PackageManager.PERMISSION_DENIED))
        idleMain()
        assertNull(shownDialog("Location Permissions Previously Denied")) // consent not obtained yet
        answerConsent(DialogInterface.BUTTON_POSITIVE)

        val activity = startApp()
        // Set after the relaunch but before the tap, so this time the activity explains before it
        // asks.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(fine, true)
        shadowOf(activity).clickMenuItem(R.id.action_detect_location)
        idleMain()
        // Kept to compare with the request made after the explanation.
        val asked = shadowOf(activity).lastRequestedPermission
        shownDialog("Location Permissions")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        // A different request object means the positive button asked again.
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)

        activity.onRequestPermissionsResult(0, arrayOf(fine), intArrayOf(PackageManager.PERMISSION_DENIED))
        idleMain()
        // The !! throws if the dialog is missing, so this line is the assertion.
        shownDialog("Location Permissions Previously Denied")!!
    }
}
