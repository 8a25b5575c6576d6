/*
 * Shows an interactive prompt, sends the typed answer to the presenter and then masks the field.
 * onDismissed wires the continue button, the cancel button and the keyboard action. The keyboard
 * action clicks the continue button, so both submit paths run through onContinueClick.
 * Back and resume turn the input layout off and on, and runCallback passes the input field to a
 * caller.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import debugpanel.PasswordStepBinding
import utils.MaskUtils

class PasswordStepView(private val binding: PasswordStepBinding, private val presenter: NewConnectionFlowPresenter) :
    FlowView {
    fun showPasswordStep(step: NewConnectionFlowDialog.ConnectionFlowStep.PasswordStep) {
        binding.let {
            it.interactivePromptText.text = step.prompt
            // Clears any earlier answer so each new prompt starts empty.
            it.interactiveInputField.text = null
        }

    }

    override fun onStepChanged(step: NewConnectionFlowDialog.ConnectionFlowStep) {
        showPasswordStep(step as NewConnectionFlowDialog.ConnectionFlowStep.PasswordStep)
    }

    private fun onContinueClick(v: View) {
        binding.let {
            it.interactiveInputField.run {
                // The raw text goes to the presenter before the field is masked, so the presenter
                // gets the real input.
                presenter.onInteractiveInputSubmitted(text.toString())
                transformationMethod = PasswordTransformationMethod()
                // Replace the submitted input with a mask of the same length
                setText(text?.run { MaskUtils.createMask(length) })
            }
        }
    }

    private fun onCancelClick(v: View) {
        presenter.onInteractiveInputCancelClicked()
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        // Because the infix and binds tighter than !=, this is a bit test against IME_ACTION_DONE
        // (6). Any action sharing a bit with it passes, e.g. SEND is 4, and 4 and 6 gives 4.
        // IME_NULL (0) is the action reported for a hardware Enter key.
        if (actionId and EditorInfo.IME_ACTION_DONE != 0 || actionId == EditorInfo.IME_NULL) {
            // A null event comes from a soft keyboard action. For a key event, only ACTION_DOWN
            // counts, so a press and its release don't submit twice.
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                binding.continueButton.performClick()
                handled = true
            }
        }

        return handled
    }

    override fun onDismissed() {
        binding.let {
            it.continueButton.setOnClickListener(this::onContinueClick)
            it.cancelButton.setOnClickListener(this::onCancelClick)
            it.interactiveInputField.setOnEditorActionListener(this::onEditorAction)
        }

    }

    override fun onBackPressed() {
        binding.interactiveInputLayout.isEnabled = false
    }

    override fun onResume() {
        binding.interactiveInputLayout.isEnabled = true
    }

    fun runCallback(callback: (View) -> Unit) {
        callback(binding.interactiveInputField)
    }
}
