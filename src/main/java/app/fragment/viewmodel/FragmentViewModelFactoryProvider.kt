package app.fragment.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the default ViewModel provider factory of the given [fragment],
 * creating it on first use. Throws if the fragment is detached.
 */
class FragmentViewModelFactoryProvider(
        private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        // This check comes first, so a detached fragment throws before anything is created.
        if (fragment.host == null) {
            throw IllegalStateException("Can't access ViewModels from detached fragment")
        }
        // The value is created once and kept on the fragment, so later calls return the same
        // instance.
        return fragment.defaultViewModelProviderFactory
    }
}
