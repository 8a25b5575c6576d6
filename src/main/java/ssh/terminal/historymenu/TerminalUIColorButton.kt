/*
 * Draws a rounded panel button that shows an icon, a text label or both, centred in a row, and
 * calls the given handler when clicked. Colours come from the current palette, and the text style
 * comes from the app theme.
 */
package ssh.terminal.historymenu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import palette.LocalColors

import theme.AppTheme

@Composable
fun TerminalUIColorButton(
    keyAction: ImageVector? = null,
    displayText: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.height(30.dp)
) {
    // One palette colour tints the icon and colours the text, so both always match.
    val contentColor = LocalColors.current.buttonText
    // The default modifier only sets a 30 dp height, so a caller that passes its own modifier has
    // to set the size itself.
    Box(
        modifier = modifier
            .background(LocalColors.current.buttonBackground, RoundedCornerShape(5.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon appears only when an action image is given; its content description falls
            // back to an empty string when there is no text.
            keyAction?.let { entry ->
                Icon(entry, displayText ?: "", Modifier.size(14.dp), tint = contentColor)
            }
            // The 10 dp gap is added only when both parts are shown; with neither part the button
            // is an empty clickable box.
            if (keyAction != null && displayText != null) {
                Spacer(Modifier.width(10.dp))
            }
            displayText?.let { title ->
                Text(text = title, color = contentColor, style = AppTheme.typography.bodyBase)
            }
        }
    }
}
