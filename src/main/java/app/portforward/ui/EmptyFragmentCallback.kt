/*
 * A no-op callback for places that require a Fragment-taking function.
 */
package app.portforward.ui

import androidx.fragment.app.Fragment

internal object EmptyFragmentCallback : Function1<Fragment, Unit> {
    override fun invoke(fragment: Fragment) {
    }
}
