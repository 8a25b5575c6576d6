/*
 * Holds one session log row's display values, mostly preformatted strings, plus its user, host
 * icon and bookmark state.
 */
package app.sessionlogs.model

import app.hosts.HostIcon

internal data class SessionLogItem(
    val sessionLogLastConnectionId: Long,
    val user: SessionLogUser,
    val hostIcon: HostIcon,
    val hostname: String,
    val hostTags: String,
    val sessionCreationDate: String,
    val sessionTimeRange: String,
    val userDeviceName: String,
    val userIpAddress: String,
    val bookmarkState: SessionLogItemBookmarkState,
)
