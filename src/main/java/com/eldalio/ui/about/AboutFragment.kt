package com.eldalio.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ads.ViewIds
import com.fishingtimesfree.R
import com.google.android.material.button.MaterialButton

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Shows the about text and two buttons that hand off to external email and browser apps.
 */
class AboutFragment : Fragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // arguments are read but not kept
      arguments?.let {
          it.getString(ARG_PARAM1)
          it.getString(ARG_PARAM2)
      }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
      // Inflate the layout for this fragment
      val root = inflater.inflate(R.layout.fragment_about, container, false)

      // fill basic info
      val aboutHtml = resources.getString(R.string.about_html)
      val aboutText = root.findViewById<TextView>(ViewIds.about_text)
      // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
      // overload, and the deprecation warning is suppressed just for that branch.
      aboutText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          Html.fromHtml(aboutHtml, Html.FROM_HTML_MODE_LEGACY)
      } else {
          @Suppress("DEPRECATION")
          Html.fromHtml(aboutHtml)
      }

      // send email and visit website clicks
      val btnEmail = root.findViewById<MaterialButton>(ViewIds.btn_sendemail)
      btnEmail.setOnClickListener { sendSupportEmail() }
      val btnVisitWebsite = root.findViewById<MaterialButton>(ViewIds.btn_visit_fishingreminder)
      btnVisitWebsite.setOnClickListener { openWebsite() }

      return root
  }

  private fun sendSupportEmail() {
      val intent = Intent(Intent.ACTION_SENDTO)
      intent.data = Uri.parse("mailto:") // only email apps should handle this

      // EXTRA_EMAIL expects an array of addresses, not a single string.
      intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@angler-app.example"))
      intent.putExtra(Intent.EXTRA_SUBJECT, "Fishing Times Support Android")

      // Check that there is an app to handle what we want to do before giving the user the option.
      if (intent.resolveActivity(requireActivity().packageManager) != null) {
          // When no activity matches, the click does nothing, so startActivity cannot fail with
          // ActivityNotFoundException.
          startActivity(intent)
      }
  }

  private fun openWebsite() {
      val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.angler-app.example"))

      // Check that there is an app to handle what we want to do before giving the user the option.
      if (launchBrowser.resolveActivity(requireActivity().packageManager) != null) {
            // Same guard as the email button: the click is ignored when no browser can open the
            // link.
            startActivity(launchBrowser)
      }
  }

  override fun onDestroyView() {
      super.onDestroyView()
  }
}
