/*
 * What the end-of-trial screens ask of the flow that hosts them: close the flow that the trial end
 * interrupted, or refresh the renewable subscription to see whether the payment has arrived.
 */
package com.server.auditor.ssh.client.ui.chooseplan.data

interface EndOfTrialPaymentActions {
    fun closeConnectionFlow()
    fun refreshRenewableSubscription()
}
