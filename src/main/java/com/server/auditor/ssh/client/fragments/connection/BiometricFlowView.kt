/*
 * Shows the system biometric prompt for the biometric step of the connection flow and reports the
 * outcome to the presenter. When a step arrives, the prompt is built on the current foreground
 * activity, bound to the crypto object already held in shared storage, and limited to strong
 * biometrics. A final error and a success both clear the stored biometric session before calling
 * the presenter. A single rejected attempt changes nothing and leaves the prompt open for another
 * try.
 */
package com.server.auditor.ssh.client.fragments.connection

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.di.ForegroundState
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import debugpanel.ConnectionFlowBinding
import wt.ConnectionFlowAction

class BiometricFlowView(private val binding: ConnectionFlowBinding,
                        private val presenter: NewConnectionFlowPresenter) : FlowView {

    override fun onStepChanged(step: NewConnectionFlowDialog.ConnectionFlowStep) {
        // Only Biometric steps may reach this view; any other step type throws on the cast.
        showBiometricPrompt(step as NewConnectionFlowDialog.ConnectionFlowStep.Biometric)
    }

    fun showBiometricPrompt(step: NewConnectionFlowDialog.ConnectionFlowStep.Biometric) {

        // If no activity is in the foreground, the prompt is skipped and the presenter is never
        // called.
        val currentActivity = ForegroundState.activityTracker.currentActivity() ?: return

        val biometricPrompt = BiometricPrompt(
            currentActivity as FragmentActivity,
            ContextCompat.getMainExecutor(currentActivity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    TermiusStorage.getInstance().setBiometricSession(null)
                    presenter.onBiometricError()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    TermiusStorage.getInstance().setBiometricSession(null)
                    presenter.onBiometricSuccess()
                }

                override fun onAuthenticationFailed() {
                    // Nothing to do
                }
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(binding.root.context.getString(R.string.app_name))
            .setNegativeButtonText(binding.root.context.getString(android.R.string.cancel))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()

        // Storage must hold a crypto object before this step is shown, or this line throws.
        val cryptoObject = TermiusStorage.getInstance().biometricCryptoObject!!
        biometricPrompt.authenticate(promptInfo, cryptoObject)
    }

    override fun onDismissed() {
    }

    override fun runCallback(callback: ConnectionFlowAction) {
        callback.invoke()
    }
}
