/*
 * Design-system components: the loading indicator and the tertiary (text-only) button whose width
 * the caller's modifier sets.
 */
package bp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppTheme

/**
 * Always 40 dp across with a 3 dp stroke in the theme's accent color; the size is chained after
 * whatever the caller's modifier holds.
 */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    CircularProgressIndicator(
        modifier = modifier.size(40.dp),
        color = AppTheme.colors.accent,
        strokeWidth = 3.dp
    )
}

/**
 * The content color is the theme accent, and the content runs in the button's row scope, so an
 * icon and a label passed in sit side by side.
 */
@Composable
fun TertiaryButtonAuto(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.accent),
        content = content
    )
}
