/*
 * The end-of-trial screens' top bar: a close button at the start.
 */
package tallano

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.server.auditor.ssh.client.R
import theme.AppTheme

/**
 * Stateless: closing is left to onCloseClick, which runs on each tap.
 */
@Composable
fun TopBar(onCloseClick: () -> Unit) {
    // Row lays out from the start edge, so the lone button sits at the start, and the 4dp padding
    // surrounds the whole bar.
    Row(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
        IconButton(onClick = onCloseClick) {
            // The tint reads AppTheme.colors, which falls back to the light palette outside an
            // AppTheme provider.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.end_of_trial_close),
                tint = AppTheme.colors.iconTint
            )
        }
    }
}
