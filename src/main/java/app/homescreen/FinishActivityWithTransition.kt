/*
 * Sends the home screen back to the vaults tab, then finishes the hosting Activity with no close
 * animation. When the context is not an Activity, only the tab update happens.
 */
package app.homescreen

import android.app.Activity
import android.content.Context
import android.os.Build
import com.valmenex.torsano.libtermius.wrappers.SelectedConnectionTab

internal fun TerminalTabIndicatorLayout.finishActivityWithTransition(context: Context) {
    viewModel.updateSelectedTab(SelectedConnectionTab.VaultsTabSelected)

    (context as? Activity)?.let { activity ->
        activity.finish()

        // API 34 and above use overrideActivityTransition, while older releases fall back to the
        // deprecated overridePendingTransition, both with zero animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0
            )
        } else {
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, 0)
        }
    }
}
