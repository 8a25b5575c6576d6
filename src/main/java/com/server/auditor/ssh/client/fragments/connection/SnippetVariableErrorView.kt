/*
 * Shows the error for a snippet variable. The title is an HTML-formatted string naming the
 * variable, and the body shows the command. When the command differs from the script, the script
 * also appears in a footer. A retry press goes to the presenter through a listener attached in
 * onDismissed.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import debugpanel.VariableErrorStepBinding

class SnippetVariableErrorView(private val binding: VariableErrorStepBinding, private val presenter: NewConnectionFlowPresenter) :
    FlowView {

    fun showVariableError(step: NewConnectionFlowDialog.ConnectionFlowStep.VariableErrorStep) {
        val context = binding.root.context
        val errorText = context.getString(
            R.string.connection_flow_host_snippet_variable_error,
            step.variableName
        )
        binding.titleText.text = HtmlCompat.fromHtml(errorText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        binding.commandText.setText(step.command)
        // If the command is the whole script, the highlighted script replaces the command text and
        // the footer is hidden. Otherwise the footer shows the highlighted script. Either way the
        // plain script stands in when no highlight exists.
        if (step.command == step.script) {
            // SPANNABLE keeps the highlight spans attached to the shown text.
            binding.commandText.setText(step.highlightedScript ?: step.script, TextView.BufferType.SPANNABLE)
            binding.footerText.visibility = View.GONE
        } else {
            binding.commandText.setText(step.command)
            binding.footerText.let {
                it.setText(step.highlightedScript ?: step.script, TextView.BufferType.SPANNABLE)
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onStepChanged(step: NewConnectionFlowDialog.ConnectionFlowStep) {
        showVariableError(step as NewConnectionFlowDialog.ConnectionFlowStep.VariableErrorStep)
    }

    private fun onRetryClick(v: View) {
        presenter.onSnippetVariableErrorRetryClicked()
    }

    override fun onDismissed() {
        binding.retryButton.setOnClickListener(this::onRetryClick)
    }
}
