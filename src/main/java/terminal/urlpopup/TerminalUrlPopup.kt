/*
 * Shows a dialog that lists URL items as rows, each with its link text and an optional caption
 * chosen from the item's action and link type. TerminalUrlPopup wraps the content in a
 * BasicAlertDialog, and the content draws one UrlPopupItem per item inside a surface kept between
 * minWidth and maxWidth. A tap or long press on a row passes that row's item back through onClick
 * or onLongClick. Each row keeps its own expand state. composeCaption and
 * schemeCaptionOrNull decide what, if anything, appears under the URL.
 */
package terminal.urlpopup

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn

import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ui.terminal.presentation.TerminalLinkAction

import gestures.tapGestures

import ui.icons.AppIcons
import ui.icons.Collapse
import ui.icons.Expand

import link.Link

import palette.LocalPalette

import shapes.ButtonShape
import shapes.ItemShape

import theme.AppTheme

/**
 * Under the Open action, schemes in this set get no caption. Any other non-empty scheme is shown
 * as the caption text itself.
 */
private val allowedSchemes = setOf("http", "https")

/**
 * These bounds alone decide how wide the dialog can be, because the dialog turns off the platform
 * default width.
 */
private val minWidth = 280.dp
private val maxWidth = 560.dp

/**
 * Back press or a tap outside calls onDismiss, and the dialog goes away only when the caller stops
 * composing it. Tapping an item never dismisses it by itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerminalUrlPopup(
    items: List<UrlItem>,
    onClick: (UrlItem) -> Unit,
    onLongClick: (UrlItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth is false so the widthIn limits on the surface apply instead of the
    // platform dialog width.
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        ),
    ) {
        TerminalUrlPopupContent(
            items = items,
            onClick = onClick,
            onLongClick = onLongClick,
        )
    }
}

@Composable
private fun TerminalUrlPopupContent(
    items: List<UrlItem>,
    onClick: (UrlItem) -> Unit,
    onLongClick: (UrlItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.widthIn(min = minWidth, max = maxWidth),
        shape = AlertDialogDefaults.shape,
        color = LocalPalette.current.surface,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(24.dp),
        ) {
            Text(
                text = stringResource(R.string.terminal_url_popup_title),
                modifier = Modifier,
                style = AppTheme.typography.title,
                color = LocalPalette.current.textPrimary,
            )
            // This adds 6dp on top of the 10dp column spacing, so the gap under the title is wider
            // than the gaps between rows.
            Spacer(modifier = Modifier.height(6.dp))
            // Rows are emitted in list order without keys, so each row's remembered state belongs
            // to its position. If the list is reordered, that state stays with the slot rather
            // than the link.
            items.forEach { item ->
                UrlPopupItem(
                    item = item,
                    onClick = onClick,
                    onLongClick = onLongClick,
                )
            }
        }
    }
}

@Composable
private fun UrlPopupItem(
    item: UrlItem,
    onClick: (UrlItem) -> Unit,
    onLongClick: (UrlItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // isExpanded lifts the one-line limit on the URL. overflows records whether the collapsed URL
    // overflowed, and only that shows the expand button.
    var isExpanded by remember { mutableStateOf(false) }
    var overflows by remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .clip(ItemShape)
            .background(LocalPalette.current.surfaceVariant)
            .tapGestures(
                onLongPress = { onLongClick(item) },
                onTap = { onClick(item) },
            )
            .padding(10.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = item.link.url,
                style = AppTheme.typography.body,
                color = LocalPalette.current.textPrimary,
                maxLines = if (isExpanded) Integer.MAX_VALUE else 1,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { result ->
                    // Only a collapsed line can tell whether the link needs the expand button
                    if (!isExpanded) {
                        // Layout results are ignored while expanded, so overflows stays true and
                        // the collapse button stays visible. For example, a long URL overflows one
                        // line, which sets it true; the user expands; the button remains so the
                        // user can collapse again.
                        overflows = result.hasVisualOverflow
                    }
                },
            )
            // A null caption leaves out the second text line entirely.
            val caption = composeCaption(item = item)
            if (caption != null) {
                Text(
                    text = caption,
                    modifier = Modifier.padding(top = 4.dp),
                    style = AppTheme.typography.caption,
                    color = LocalPalette.current.textPrimary,
                )
            }
        }
        if (overflows) {
            Spacer(modifier = Modifier.width(15.dp))
            // This click handler only flips isExpanded and never calls onClick or onLongClick
            // itself.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(20.dp)
                    .clip(ButtonShape)
                    .background(LocalPalette.current.surfaceVariant)
                    .clickable(
                        onClick = { isExpanded = !isExpanded },
                    ),
            ) {
                Icon(
                    imageVector = if (isExpanded) AppIcons.Collapse else AppIcons.Expand,
                    contentDescription = null,
                    modifier = Modifier.size(10.dp),
                    tint = LocalPalette.current.textPrimary,
                )
            }
        }
    }
}

/**
 * Open returns a raw scheme or null, OpenInSftp always returns a fixed string, and Copy picks
 * among string resources.
 */
@Composable
private fun composeCaption(item: UrlItem): String? = when (item.action) {
    // Only an OpenLink can yield a caption here. Any other link type under Open gives null and
    // shows no caption.
    TerminalLinkAction.Open -> {
        (item.link as? Link.Open)?.schemeCaptionOrNull()
    }

    TerminalLinkAction.OpenInSftp -> {
        stringResource(R.string.terminal_url_popup_open_in_sftp)
    }

    TerminalLinkAction.Copy -> {
        when (val link = item.link) {
            is Link.CopyOnly -> if (link.scheme.isEmpty()) {
                stringResource(R.string.terminal_url_popup_copy_unknown)
            } else {
                stringResource(R.string.terminal_url_popup_copy_scheme, link.scheme)
            }

            is Link.File -> if (item.verified) {
                stringResource(R.string.terminal_url_popup_copy_other_machine)
            } else {
                stringResource(R.string.terminal_url_popup_copy_unverified_machine)
            }

            else -> {
                stringResource(R.string.terminal_url_popup_copy_other_machine)
            }
        }
    }
}

/**
 * The result is the scheme itself or null. For example, "ftp" returns "ftp", while "https", an
 * empty string or null all return null.
 */
private fun Link.Open.schemeCaptionOrNull(): String? =
    if (scheme != null && scheme.isNotEmpty() && allowedSchemes.contains(scheme).not()) scheme else null
