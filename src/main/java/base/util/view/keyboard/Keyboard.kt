package base.util.view.keyboard

import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Hides the soft keyboard from the fragment's view; does nothing before the view exists.
 */
fun hideKeyboard(fragment: Fragment) {
    val view = fragment.view ?: return
    val inputMethodManager = view.context.getSystemService(InputMethodManager::class.java)
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}
