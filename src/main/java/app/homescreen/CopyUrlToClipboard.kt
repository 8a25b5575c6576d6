/*
 * Wraps a URL in a plain-text clip labelled "URL" and hands it to the Compose clipboard,
 * suspending until setClipEntry returns.
 */
package app.homescreen

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyUrlToClipboard(
        clipboard: Clipboard,
        url: String
    ) {
        val clipEntry = ClipEntry(
            ClipData.newPlainText("URL", url)
        )
        clipboard.setClipEntry(clipEntry)
    }
