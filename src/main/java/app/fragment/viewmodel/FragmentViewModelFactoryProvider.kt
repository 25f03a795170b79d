package app.fragment.viewmodel

import androidx.fragment.app.Fragment
import c.o.a0
import c.o.w

/**
 * Provides the default ViewModel provider factory of the given [fragment],
 * creating it on first use. Throws if the fragment is detached.
 */
class FragmentViewModelFactoryProvider(
        private val fragment: Fragment
) : () -> a0 {
    override operator fun invoke(): a0 {
        // This check comes first, so a detached fragment throws before anything is created.
        if (fragment.u == null) {
            throw IllegalStateException("Can't access ViewModels from detached fragment")
        }
        // The value is created once and kept on the fragment, so later calls return the same
        // instance.
        if (fragment.W == null) {
            fragment.W = w(fragment.o0().application, fragment,
                    fragment.i_2)
        }
        return fragment.W!!
    }
}
