package com.eldalio.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController
import app.ads.ViewIds
import com.fishingtimesfree.R

class WelcomeFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restored as soon as the view goes, also when the fragment stays on the back stack after
        // continue, so the next screens have the toolbar.
        activity?.findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar stays hidden while the welcome screen is shown
        activity?.findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.GONE
        // requireView is valid here because the view exists by onViewCreated.
        requireView().findViewById<Button>(ViewIds.btn_welcome_continue).setOnClickListener {
            // An IllegalStateException from navigation is swallowed, leaving the welcome screen
            // shown.
            try {
                activity?.let {
                    findNavController(it, R.id.nav_host_fragment)
                        .navigate(R.id.googleMapsFragment)
                }
            } catch (e: IllegalStateException){

            }
        }
    }
}
