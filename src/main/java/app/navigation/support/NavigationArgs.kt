package app.navigation.support

import androidx.navigation.NavDestination
import androidx.navigation.Navigator

/**
 * Both arguments default to null, so either may be omitted.
 */
class NavigationArgs(val destination : NavDestination? = null,
                     callback: Navigator.Extras? = null): Navigator.Extras {
    // always null; the constructor argument is not kept
    val callback: Navigator.Extras? = null
}
