/*
 * Hosts the app's single activity: it sets up the toolbar, drawer and navigation graph, runs the
 * consent check that decides whether ads are personalised, and detects the device location on
 * request. Consent starts in updateConsent, which either loads the consent form through loadForm
 * or calls loadAds directly, and loadAds stores a new InterstitialAdManager in the view model and
 * loads the banner. The activity-scoped FishingViewModel is the shared state: its pending flag
 * drives the progress overlay, its reset flag restarts the consent flow, and fetchLastLocation
 * publishes the fetched location into it.
 */
package com.eldalio

import app.ads.FishingViewModel
import app.ads.InterstitialAdManager

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.fishingtimesfree.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Implements the permission-result callback so the location request made with code 0 comes back to
 * onRequestPermissionsResult.
 */
class MainActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Scoped to this activity by viewModels, so it survives configuration changes such as the
     * sensor rotation allowed in onCreate.
     */
    private val viewModel by viewModels<FishingViewModel>()
    /**
     * Re-fetched from UserMessagingPlatform on each consent update; it stays null until
     * updateConsent first runs.
     */
    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null

    /**
     * Reacts to one of two LiveData streams, chosen by variant: 0 is the pending flag and toggles
     * the progress overlay, 1 is the reset flag and restarts consent. Any other variant ignores
     * the value, and the Boolean casts mean T must be Boolean in both cases.
     */
    private class ConsentStateObserver<T>(
        private val variant: Int,
        private val owner: MainActivity,
    ): Observer<T> {
        override fun onChanged(value: T) {
            when(variant) {
                0 -> {
                    when(value as Boolean) {
                        true -> showProgress(owner)
                        else -> hideProgress(owner)
                    }
                }
                1 -> {
                    when(value as Boolean) {
                        true -> {
                            Log.d("MainActivity", "reset consent")
                            // Clearing the flag first makes the observer receive false next, which
                            // falls into the empty branch, so the reset runs once per true value
                            // instead of repeating.
                            owner.getAppViewModel().flagLiveData.value = false
                            // Drop the stored consent and ask again
                            owner.consentInformation = UserMessagingPlatform.getConsentInformation(owner)
                            owner.consentInformation?.reset()
                            owner.updateConsent()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Asks the consent service for the current status on every call. On success it records an
     * obtained status, then either loads the form when one is available and consent is still
     * required, or loads ads at once: non-personalised when the consent type is 1, personalised
     * otherwise. On failure it falls back to personalised ads.
     */
    private fun updateConsent() {
        val params = ConsentRequestParameters.Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation?.requestConsentInfoUpdate(this, params,
            {
                // consentObtained is only ever set to true here, so a later status change does not
                // clear it in this view model.
                if (consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    getAppViewModel().consentObtained = true
                }
                Log.d(this::class.java.name + ".Consent", "consent was updated")
                Log.d(this::class.java.name + ".Consent", "Status: ${consentInformation?.consentStatus}")
                Log.d(this::class.java.name + ".Consent", "Type: ${consentInformation?.consentType}")

                when (consentInformation!!.isConsentFormAvailable
                        && consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    true -> {
                        loadForm()
                    }
                    else -> {
                        when (consentInformation?.consentType) {
                            1 -> {
                                Log.d(this::class.java.name + ".Consent", "show non-personalised ads")
                                loadAds(this, showPersonalizedAds = false)
                            }
                            else -> {
                                Log.d(this::class.java.name + ".Consent", "show personalised ads")
                                loadAds(this, showPersonalizedAds = true)
                            }
                        }
                    }
                }
            },
            {
                loadAds(this, showPersonalizedAds = true)
                Log.d(this::class.java.name + ".Consent", "consent form error: ${it.errorCode}")
            })
    }

    /**
     * Loads and shows the consent form; after the user dismisses it, ads load with the same type-1
     * rule as updateConsent. If the loaded form is null nothing is shown and this path loads no
     * ads, while a load error calls loadAds with its default, non-personalised.
     */
    private fun loadForm() {
        // IAB consent form
        UserMessagingPlatform.loadConsentForm(this,
            { consentForm ->
                this.consentForm = consentForm
                if (consentForm != null) {
                    consentForm.show(this) {
                        // Load ads once the form is dismissed
                        when (consentInformation?.consentType) {
                            1 -> {
                                loadAds(this, showPersonalizedAds = false)
                            }
                            else -> {
                                loadAds(this, showPersonalizedAds = true)
                            }
                        }
                    }
                }
            }, {
                // Handle form error
                loadAds(this)
            })
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Consent is requested first; ads are loaded only from its callbacks, so no ad request is
        // made before a status or an error comes back.
        updateConsent()

        // When the portrait_mode resource is false the screen follows the sensor; otherwise
        // requestedOrientation is left unchanged.
        if (!resources.getBoolean(R.bool.portrait_mode)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.selmebexClockFragment, R.id.jalleRexFragment, R.id.calendarFragment),
            drawerLayout
        ) { false }
        // The three destinations above are top level, so they show the drawer icon rather than an
        // Up arrow; the fallback lambda returns false, so Up that navigateUp cannot handle goes to
        // the superclass in onSupportNavigateUp.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // Both observers are bound to this activity's lifecycle, so they stop with it and are
        // added again when it is recreated.
        getAppViewModel().pendingLiveData.observe(this, ConsentStateObserver(0, this))
        getAppViewModel().flagLiveData.observe(this, ConsentStateObserver(1, this))

        // The overlay starts hidden and becomes visible only when pendingLiveData turns true.
        findViewById<ConstraintLayout>(R.id.progress_view).visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_detect_location -> {
                // detectLocation returns Unit, so let turns the call into true to mark the item as
                // handled.
                detectLocation().let { true }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Entry point for location detection. With fine location granted it fetches at once; if the
     * system advises a rationale, it shows a dialog whose Enable button makes the request;
     * otherwise it requests directly with code 0, which onRequestPermissionsResult handles.
     */
    fun detectLocation() {
        when (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            PackageManager.PERMISSION_GRANTED -> {
                fetchLastLocation()
                // You can use the API that requires the permission.
            }
            else -> when {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Location Permissions")
                    builder.setMessage("We need your permission to automatically detect your current location")

                    builder.setPositiveButton("Enable") { _, _ -> requestLocationPermission(this) }
                    // Cancel only closes the dialog; no permission request is made.
                    builder.setNegativeButton("Cancel") { _, _ -> }

                    builder.create()
                    builder.show()
                }
                else -> ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
            }
        }
    }

    /**
     * Needs both fine and coarse location granted; if either is missing it does nothing, so the
     * overlay is never shown.
     */
    @SuppressLint("MissingPermission", "UnsafeOptInUsageError")
    private fun fetchLastLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED -> {
                // The spinner stays visible until the success or the failure listener clears it.
                this@MainActivity.getAppViewModel().pendingLiveData.value = true
                // lastLocation can deliver null, for example when no recent fix exists, and that
                // null is still published to locationLiveData.
                fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                    Log.d(
                        this::class.java.name,
                        "My Location: ${location?.latitude}"
                    )
                    // The overlay is hidden before the location is published, so observers of the
                    // location find the spinner already gone.
                    this@MainActivity.getAppViewModel().pendingLiveData.value = false
                    this@MainActivity.getAppViewModel().locationLiveData.value = location
                }.addOnFailureListener {
                    this@MainActivity.getAppViewModel().pendingLiveData.value = false
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only code 0 is handled, the code both request paths in this activity use; any other code
        // is ignored.
        when (requestCode) {
            0 -> {
                when {
                    (grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) -> {
                        // Only the first result is checked, matching the single fine-location
                        // permission requested; fetchLastLocation then checks coarse location as
                        // well and skips the fetch if it is not granted.
                        fetchLastLocation()
                    }
                    // The denial dialog appears only when consentObtained is set. Otherwise a
                    // denial is silent.
                    getAppViewModel().consentObtained -> {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle("Location Permissions Previously Denied")
                        builder.setMessage("We won't be able to detect you location automatically. You will need to pick your location manually on the map.")

                        builder.setPositiveButton("OK") { _, _ -> }

                        builder.create()
                        builder.show()
                    }
                    else -> {

                    }
                }
            }
            else -> {}
        }
    }

    private companion object {
        /**
         * Replaces the view model's interstitial manager on every call, so each consent outcome
         * overwrites the last one. With personalised ads off it adds the AdMob extras bundle with
         * npa set to 1 to the banner request; otherwise the request is built without extras.
         */
        fun loadAds(activity: MainActivity, showPersonalizedAds: Boolean = false) {
            activity.getAppViewModel().interstitialManager = InterstitialAdManager(activity, showPersonalizedAds)
            activity.getAppViewModel().interstitialManager?.let {
                val builder = AdRequest.Builder()

                if(!it.showPersonalizedAds) {
                    val extras = Bundle()
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras);
                }

                // Finds the banner through the manager's activity property and loads the built
                // request into it.
                val adView = it.activity.findViewById<AdView>(R.id.adView)
                adView.loadAd(builder.build())
            }
        }

        /**
         * Uses the same request code 0 as the direct request in detectLocation, so both paths land
         * in the same branch of onRequestPermissionsResult.
         */
        fun requestLocationPermission(activity: MainActivity) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
        }

        /**
         * Called by the variant-0 observer; this is the same progress_view that onCreate hides at
         * startup.
         */
        fun showProgress(activity: MainActivity) {
            activity.findViewById<ConstraintLayout>(R.id.progress_view).visibility = View.VISIBLE
        }

        fun refreshConsent(activity: MainActivity) {
            activity.updateConsent()
        }

        fun hideProgress(activity: MainActivity) {
            activity.findViewById<ConstraintLayout>(R.id.progress_view).visibility = View.GONE
        }
    }

    /**
     * Public accessor for the activity-scoped view model; the observer and companion helpers reach
     * it through this call.
     */
    fun getAppViewModel() = viewModel
}
