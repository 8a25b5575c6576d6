/*
 * The connection tab bar: the vault button, one tab per open session (tap selects it, long press
 * opens its menu with rename, duplicate, close and disconnect), the new connection button, and the
 * transfers, keyboard, bell and side panel buttons when the caller asks for them.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.ConnectionItemUi
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.VaultsSelectorState
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivityViewModel.KeyboardButtonAction
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import palette.LocalTerminalPalette
import tabbar.TabBarMode
import vaults.VaultSelectorItem

/** The bell button: hidden, or shown with or without unread notifications. */
enum class BellState { HIDDEN, NO_NEW, HAS_NEW }

/**
 * The plus button toggles: while isNewConnectionVariantsPopupVisible is true it calls
 * onDismissNewConnectionVariants, otherwise onNewConnectionClick. The transfers, bell and keyboard
 * buttons appear only when their flags ask for them.
 */
@Suppress("LongParameterList")
@Composable
fun ConnectionTabBar(
    mode: TabBarMode,
    isRailLayout: Boolean,
    items: List<ConnectionItemUi>,
    vaultsSelectorState: VaultsSelectorState,
    isNewConnectionVariantsPopupVisible: Boolean,
    onVaultsClick: () -> Unit,
    onTabClick: (TypedSessionId) -> Unit,
    onNewConnectionClick: () -> Unit,
    onRenameClick: (TypedSessionId) -> Unit,
    onDuplicateClick: (TypedSessionId) -> Unit,
    onCloseClick: (TypedSessionId) -> Unit,
    onDisconnectClick: (TypedSessionId) -> Unit,
    onTransfersClick: () -> Unit,
    hasTransferTasks: Boolean,
    keyboardButtonAction: KeyboardButtonAction?,
    isProgress: Boolean,
    showTransferError: Boolean,
    bellState: BellState,
    onBellClick: () -> Unit,
    onNotificationClick: () -> Unit,
    onDismissNewConnectionVariants: () -> Unit,
    onKeyboardButtonClick: () -> Unit,
    showTabletKeyboardButton: Boolean,
    isSidePanelShown: Boolean,
    onSidePanelClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalTerminalPalette.current
    // textColor is used only for the "+" label: the palette foreground in Terminal mode, the
    // accent in any other mode.
    val textColor = if (mode == TabBarMode.Terminal) palette.foreground else palette.accent
    Row(modifier.padding(vertical = if (isRailLayout) 6.dp else 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // The side panel toggle exists only in the rail layout, with 6dp vertical padding there
        // against 2dp otherwise. Its label flips with isSidePanelShown.
        if (isRailLayout) {
            TextButton(onClick = onSidePanelClick) {
                Text(stringResource(if (isSidePanelShown) R.string.tab_bar_hide_panel else R.string.tab_bar_show_panel))
            }
        }
        TextButton(onClick = onVaultsClick) { Text(vaultTitle(vaultsSelectorState.selected)) }
        // weight(1f) gives the tabs whatever width is left, so the buttons after them keep their
        // size and extra tabs scroll in the LazyRow.
        LazyRow(Modifier.weight(1f)) {
            // The key is the session id's string form, so each tab's remembered menu state stays
            // with its session when tabs close or move. LazyRow rejects two items with the same
            // key, so the ids' strings must be unique.
            items(items, key = { it.sessionId.toString() }) { item ->
                ConnectionTab(item, onTabClick, onRenameClick, onDuplicateClick, onCloseClick, onDisconnectClick)
            }
        }
        Box {
            TextButton(onClick = if (isNewConnectionVariantsPopupVisible) onDismissNewConnectionVariants else onNewConnectionClick) {
                Text("+", color = textColor)
            }
        }
        // Label precedence is error, then running, then plain. For example, showTransferError and
        // isProgress both true show the failed label.
        if (hasTransferTasks) {
            TextButton(onClick = onTransfersClick) {
                Text(
                    stringResource(
                        when {
                            showTransferError -> R.string.tab_bar_transfers_failed
                            isProgress -> R.string.tab_bar_transfers_running
                            else -> R.string.tab_bar_transfers
                        }
                    )
                )
            }
        }
        if (bellState != BellState.HIDDEN) {
            // One tap calls onNotificationClick first and then onBellClick.
            TextButton(onClick = { onNotificationClick(); onBellClick() }) {
                // HAS_NEW shows the same glyph with one extra marker character after it; NO_NEW
                // shows the glyph alone.
                Text(if (bellState == BellState.HAS_NEW) "\uD83D\uDD14\u2022" else "\uD83D\uDD14")
            }
        }
        // The button shows when a keyboard action is given or the tablet button is requested. Only
        // KeyboardButtonAction.Hide gets the hide label; a null action with the tablet flag gets
        // the plain keyboard label.
        if (keyboardButtonAction != null || showTabletKeyboardButton) {
            TextButton(onClick = onKeyboardButtonClick) {
                Text(stringResource(if (keyboardButtonAction == KeyboardButtonAction.Hide) R.string.tab_bar_hide_keyboard else R.string.tab_bar_keyboard))
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ConnectionTab(
    item: ConnectionItemUi,
    onTabClick: (TypedSessionId) -> Unit,
    onRenameClick: (TypedSessionId) -> Unit,
    onDuplicateClick: (TypedSessionId) -> Unit,
    onCloseClick: (TypedSessionId) -> Unit,
    onDisconnectClick: (TypedSessionId) -> Unit,
) {
    // Each tab holds its own menu flag. Because items are keyed by session, the flag does not move
    // to another tab when the list changes.
    var menuShown by remember { mutableStateOf(false) }
    // The outer 2dp padding sits outside the background and click area, so gaps between tabs are
    // neither coloured nor tappable. The 12/8dp padding is inside both. A tap selects the session,
    // and a long press only opens the menu.
    Box(
        Modifier
            .padding(horizontal = 2.dp)
            .background(item.backgroundColor, RoundedCornerShape(8.dp))
            .combinedClickable(onClick = { onTabClick(item.sessionId) }, onLongClick = { menuShown = true })
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(item.title, color = item.textColor, maxLines = 1)
        // The menu is placed inside the tab's Box, so it opens at that tab.
        DropdownMenu(expanded = menuShown, onDismissRequest = { menuShown = false }) {
            val actions = listOf(
                R.string.tab_menu_rename to onRenameClick,
                R.string.tab_menu_duplicate to onDuplicateClick,
                R.string.tab_menu_close to onCloseClick,
                R.string.tab_menu_disconnect to onDisconnectClick,
            )
            // Each entry closes the menu first and then passes this tab's session id to its
            // callback.
            actions.forEach { (label, action) ->
                DropdownMenuItem(
                    text = { Text(stringResource(label)) },
                    onClick = { menuShown = false; action(item.sessionId) },
                )
            }
        }
    }
}

/**
 * Promo items show their own title text, while CreateNew and BusinessPromo use fixed strings. Any
 * other VaultSelectorItem falls to else and shows the vaults_all string.
 */
@Composable
fun vaultTitle(item: VaultSelectorItem): String = when (item) {
    is VaultSelectorItem.Promo -> item.title
    VaultSelectorItem.CreateNew -> stringResource(R.string.vaults_create_new)
    VaultSelectorItem.BusinessPromo -> stringResource(R.string.vaults_business_promo)
    else -> stringResource(R.string.vaults_all)
}
