/*
 * Shows the host fingerprint confirmation step of the connection flow dialog and passes the
 * continue press to the presenter. onStepChanged casts the step and fills in the prompt text.
 * onDismissed attaches the click listener. onBackPressed and onResume turn the button off and
 * back on.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.view.View
import androidx.core.text.HtmlCompat
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import debugpanel.FingerprintStepBinding

class ConnectionFingerprintView(private val binding: FingerprintStepBinding, private val presenter: NewConnectionFlowPresenter) :
    FlowView {

    fun showFingerprintRequest(step: NewConnectionFlowDialog.ConnectionFlowStep.FingerprintStep) {
        val context = binding.root.context
        val fingerprintDetails = context.getString(
            R.string.connection_flow_host_fingerprint_request,
            step.hostName,
            step.fingerprint,
            step.keySize
        )

        // The formatted resource string is parsed as legacy HTML, so markup in it shows as styling
        // around the host name, fingerprint and key size.
        binding.hostFingerprintText.text = HtmlCompat.fromHtml(fingerprintDetails, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.continueButton.requestFocus()
    }

    override fun onStepChanged(step: NewConnectionFlowDialog.ConnectionFlowStep) {
        // Only a FingerprintStep is accepted here; any other step type makes the cast throw
        // ClassCastException.
        showFingerprintRequest(step as NewConnectionFlowDialog.ConnectionFlowStep.FingerprintStep)
    }

    private fun onActionClick(v: View) {
        presenter.onFingerprintContinueClicked()
    }

    override fun onDismissed() {
        // The continue button does nothing until this listener is attached.
        binding.continueButton.setOnClickListener(this::onActionClick)
    }

    override fun onBackPressed() {
        binding.continueButton.isEnabled = false
    }

    override fun onResume() {
        binding.continueButton.isEnabled = true
    }
}
