/*
 * Maps each tab item on its own and returns a copy of the state with the new list. Non-terminal
 * tabs pass through unchanged.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.TabBarState
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import app.terminal.sessions.ProgramTitleStore.State as TitleState

/**
 * Replaces the titles of terminal tabs with the titles known to [titleState];
 * tabs without such a title are kept as they are.
 */
fun connectionTabBarItemsTransform(
    state: TabBarState,
    titleState: TitleState
): TabBarState {
    val items = state.items.map { item ->
        val id = item.sessionId as? TypedSessionId.Terminal ?: return@map item
        val title = titleState.getTitle(id.sessionId) ?: return@map item
        item.copy(title = title)
    }
    return state.copy(items = items)
}
