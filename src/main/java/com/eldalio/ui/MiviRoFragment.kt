/*
 * While this screen is shown, it hides the activity's toolbar and shows the import layout. When
 * the local database holds saved locations, it finds the index of the first one flagged as
 * selected. It then sends the whole list as JSON in a POST request on the shared request queue.
 * The response goes through LocationsListener and any error through LocationErrorListener, and
 * both report to a MiviRoCallback that holds this fragment, the database, the repository and that
 * index.
 */
package com.eldalio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.ads.ViewIds
import app.db.LocationDatabaseHelper
import app.miviro.MiviRoCallback
import app.location.fetch.LocationErrorListener
import app.location.fetch.LocationRepository
import app.location.fetch.LocationsJsonRequest
import app.location.fetch.LocationsListener
import com.android.volley.Request
import com.fishingtimesfree.R
import com.google.gson.Gson

class MiviRoFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_import_locations,container,false)

    }

    override fun onDetach(){
        super.onDetach()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Brings back the toolbar hidden in onViewCreated. The two calls must stay paired, or the
        // toolbar stays hidden after leaving this screen.
        activity?.findViewById<Toolbar?>(ViewIds.toolbar)?.visibility = View.VISIBLE;

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.findViewById<Toolbar?>(ViewIds.toolbar)?.visibility = View.GONE;

        val repo = LocationRepository(requireContext())
        val db = LocationDatabaseHelper(requireContext())
        // With no saved locations, no request is made and the screen just shows its layout.
        if(db.locations.size  > 0) {
            val oldLocations = db.locations
            // Index of the first old location marked as selected
            // Defaults to the first entry when none is flagged as selected.
            var selectedLoc = 0
            for((index , oldLoc) in oldLocations.withIndex()){
                // Only the first flagged entry counts, so flags [0, 1, 1] give 1.
                if(oldLoc.selected >0) {
                    selectedLoc = index
                    break
                }
            }
            val callback = MiviRoCallback(this, db, repo, selectedLoc)



            val gson = Gson()
            // The full list is serialized into one JSON array, which becomes the request body.
            val json = gson.toJson(oldLocations)
            // The process's one request queue.
            val queue = LocationRepository.requestQueue(repo.context)
            val url = "https://www.app-server.example/api/android2locations";

            val locationsListener = LocationsListener(repo, callback)
            val locationsErrorListener = LocationErrorListener(callback)

            val locationsRequest = LocationsJsonRequest(repo, json, url, callback, Request.Method.POST, url, locationsListener, locationsErrorListener)
            // Adding the request to the queue sends it in the background. The listeners run later,
            // after this method has returned.
            queue.add(locationsRequest)

        }
    }
}
