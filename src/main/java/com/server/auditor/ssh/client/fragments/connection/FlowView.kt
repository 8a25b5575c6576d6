/*
 * Contract for connection-flow step views: only step changes and dismissal must be implemented,
 * while every other hook defaults to doing nothing.
 */
package com.server.auditor.ssh.client.fragments.connection

import wt.ConnectionFlowAction
import wt.ConnectionFlowEvent

interface FlowView {
    fun onStepChanged(step: NewConnectionFlowDialog.ConnectionFlowStep)
    fun onDismissed()
    fun setBusy(busy: Boolean) {}
    fun onBackPressed() {}
    fun runCallback(callback: ConnectionFlowAction) {}
    fun handleResult(callback: ConnectionFlowEvent) {}
    fun onResume() {}
}
