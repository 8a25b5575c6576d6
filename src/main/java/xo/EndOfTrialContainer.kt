/*
 * The frame of the end-of-trial screens: a top bar, a body that takes the space left, and a bottom
 * bar, on the theme's background.
 */
package xo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

@Composable
fun EndOfTrialContainer(
    topBar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    body: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .safeDrawingPadding()
    ) {
        topBar()
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            body()
        }
        bottomBar()
    }
}
