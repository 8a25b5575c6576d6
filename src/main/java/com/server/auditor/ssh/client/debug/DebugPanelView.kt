/*
 * The debug panel's Moxy view: the snackbar-auth view contract, which the panel's commands drive
 * through the presenter's view state.
 */
package com.server.auditor.ssh.client.debug

interface DebugPanelView : SnackbarAuthView
