/*
 * Builds the settings screen: it shows the stored unit system and whether the consent button
 * appears, and wires three buttons to ClickListener with kinds 0 to 2. The view model is scoped to
 * the activity, so the flag set by the consent button and the appSettings read here are shared
 * with other fragments of that activity. The companion accessor lets ClickListener reach this
 * private property. settingsService is assigned in onCreateView before any listener that uses it
 * is attached.
 */
package com.eldalio.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.ads.FishingViewModel
import app.ads.ViewIds
import app.db.AppSettings
import com.fishingtimesfree.R
import com.google.android.material.button.MaterialButton

class SettingsFragment : Fragment() {

    private val viewModel: FishingViewModel by activityViewModels()
    private lateinit var settingsService: AppSettings


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu leaves the settings screen without option items. This callback runs
        // only because setHasOptionsMenu(true) is set in onCreateView.
        menu.clear()

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val settingsView = inflater.inflate(R.layout.fragment_settings, container, false)
        settingsService = viewModel.appSettings

        val radioGroup: RadioGroup = settingsView.findViewById(ViewIds.displaySettingsRadioGroup)
        val displaySetting = settingsService.getDisplaySettings()
        // Any stored value other than imperial selects metric. check runs before the listener is
        // attached, so this initial selection writes nothing to prefs.
        if (displaySetting.equals("imperial")) {
            radioGroup.check(R.id.radioButtonImperial)
        } else {
            radioGroup.check(R.id.radioButtonMetric)
        }
        // Store the chosen unit system as soon as the selection changes
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radioButtonMetric) {
                // apply updates the in-memory prefs at once and writes them to disk in the
                // background, so the click is not blocked.
                val prefs = settingsService.prefs
                val prefsEditor = prefs.edit()
                prefsEditor.putString("displaySettings", "metric")
                prefsEditor.apply()
            } else {
                val prefs = settingsService.prefs
                val prefsEditor = prefs.edit()
                prefsEditor.putString("displaySettings", "imperial")
                prefsEditor.apply()
            }
        }
        // Visibility is read once when the view is created; a later change to consentObtained
        // shows only after the view is recreated.
        if (viewModel.consentObtained) {
            settingsView.findViewById<Button>(ViewIds.btn_changeconsent).visibility = View.VISIBLE
        } else {
            settingsView.findViewById<Button>(ViewIds.btn_changeconsent).visibility = View.GONE
        }

        // The kind numbers here must match the branches in ClickListener.onClick; passing this
        // lets the listener reach the fragment's context, activity and view model.
        settingsView.findViewById<Button>(ViewIds.btn_changeconsent).setOnClickListener(ClickListener(kind=0, ref=this))
        settingsView.findViewById<MaterialButton>(ViewIds.reset_button).setOnClickListener(ClickListener(kind=1, ref=this))
        settingsView.findViewById<Button>(ViewIds.btn_savesettings).setOnClickListener(ClickListener(kind=2, ref=this))
        this.setHasOptionsMenu(true)
        return settingsView
    }
    companion object {
        fun getViewModelFrom(fragment: SettingsFragment): FishingViewModel = fragment.viewModel
    }
}
