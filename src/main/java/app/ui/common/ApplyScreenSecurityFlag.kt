/*
 * Sets FLAG_SECURE on the host activity's window while this composable is in composition, if the
 * screen security setting is on. It clears the flag when the composable leaves.
 */
package app.ui.common

import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

import com.server.auditor.ssh.client.app.AppSettings

@Composable
fun ApplyScreenSecurityFlag() {
    val context = LocalContext.current
    // Keyed on Unit, so the setting is read once on entry and later changes take effect only on
    // re-entry.
    DisposableEffect(Unit) {
        if (AppSettings.getInstance().isScreenSecurityEnabled()) {
            (context as? AppCompatActivity)?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE,
            )
        }
        // Clears the flag whether or not this effect set it.
        onDispose {
            (context as? AppCompatActivity)?.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
            )
        }
    }
}
