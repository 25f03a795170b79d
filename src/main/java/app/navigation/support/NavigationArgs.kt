package app.navigation.support

import c.r.q
import app.navigation.support.h

/**
 * Both arguments default to null, so either may be omitted.
 */
class NavigationArgs(val destination : h? = null,
                     callback: q.a_2? = null): q.a_2 {
    // always null; the constructor argument is not kept
    val callback: q.a_2? = null
}
