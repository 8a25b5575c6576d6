/*
 * A connection is either hidden, or visible with an Avo.ConnectionOrigin recording where it came
 * from.
 */
package app.connection.ui

import com.server.auditor.ssh.client.utils.analytics.Avo

sealed interface ConnectionVisibility {
    data object Hidden : ConnectionVisibility
    data class Visible(val origin: Avo.ConnectionOrigin) : ConnectionVisibility
}
