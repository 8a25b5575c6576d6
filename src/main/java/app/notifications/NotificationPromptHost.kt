/*
 * Shows the notification prompt toast while NotificationPromptManager holds a pending request (a
 * connection started while program-status notifications are off). Enable opens the app's
 * notification settings; either button marks the prompt as shown, so it is not asked again, and
 * clears the pending request.
 */
package app.notifications

import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.notification.NotificationPromptManager
import theme.AppTheme
import tk.PromptColors

@Composable
fun NotificationPromptHost(modifier: Modifier = Modifier) {
    val pending by NotificationPromptManager.pendingRequestFlow.collectAsState()
    if (pending == null) return
    val context = LocalContext.current
    val close = {
        NotificationPromptManager.showPrompt()
        NotificationPromptManager.clearPendingRequest()
    }
    NotificationPromptToast(
        colors = PromptColors(AppTheme.colors.accent, AppTheme.colors.onBackground, AppTheme.colors.background),
        onEnable = {
            close()
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        },
        onDismiss = close,
        modifier = modifier,
    )
}
