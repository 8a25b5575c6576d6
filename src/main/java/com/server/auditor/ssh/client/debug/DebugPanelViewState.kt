/*
 * Records and forwards the debug panel's view commands, so the presenter can call the view whether
 * or not one is attached (Moxy runs no annotation processor here, so it is written by hand like
 * AuthStepsViewState). State setters use AddToEndSingleStrategy and are replayed to every view that
 * attaches; one-off actions use OneExecutionStateStrategy and are delivered once.
 */
package com.server.auditor.ssh.client.debug

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

class DebugPanelViewState : MvpViewState<DebugPanelView>(), DebugPanelView {

    private class Command(
        tag: String,
        strategy: Class<out StateStrategy>,
        private val call: (DebugPanelView) -> Unit,
    ) : ViewCommand<DebugPanelView>(tag, strategy) {
        override fun apply(mvpView: DebugPanelView) = call(mvpView)
    }

    private fun state(tag: String, call: (DebugPanelView) -> Unit) = send(Command(tag, AddToEndSingleStrategy::class.java, call))

    private fun once(tag: String, call: (DebugPanelView) -> Unit) = send(Command(tag, OneExecutionStateStrategy::class.java, call))

    private fun send(command: Command) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() = once("hideKeyboard") { it.hideKeyboard() }
    override fun showErrorMessageRes(resourceId: Int) = once("showErrorMessageRes") { it.showErrorMessageRes(resourceId) }
    override fun clearInput() = once("clearInput") { it.clearInput() }
    override fun setCancelButtonEnabled(enabled: Boolean) = state("setCancelButtonEnabled") { it.setCancelButtonEnabled(enabled) }
    override fun setNextButtonEnabled(enabled: Boolean) = state("setNextButtonEnabled") { it.setNextButtonEnabled(enabled) }
    override fun setSkipButtonVisible(visible: Boolean) = state("setSkipButtonVisible") { it.setSkipButtonVisible(visible) }
    override fun setDoneButtonEnabled(enabled: Boolean) = state("setDoneButtonEnabled") { it.setDoneButtonEnabled(enabled) }
    override fun setLoginButtonEnabled(enabled: Boolean) = state("setLoginButtonEnabled") { it.setLoginButtonEnabled(enabled) }
    override fun setEditable(enabled: Boolean) = state("setEditable") { it.setEditable(enabled) }
    override fun setPasswordVisible(visible: Boolean) = state("setPasswordVisible") { it.setPasswordVisible(visible) }
    override fun setHintVisible(visible: Boolean) = state("setHintVisible") { it.setHintVisible(visible) }
    override fun setTitleVisible(visible: Boolean) = state("setTitleVisible") { it.setTitleVisible(visible) }
    override fun hideLoadingDialog() = once("hideLoadingDialog") { it.hideLoadingDialog() }
    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
    override fun showEmptyState() = once("showEmptyState") { it.showEmptyState() }
    override fun setKeyImported(isImported: Boolean) = state("setKeyImported") { it.setKeyImported(isImported) }
    override fun setFingerprintEnabled(enable: Boolean) = state("setFingerprintEnabled") { it.setFingerprintEnabled(enable) }
    override fun showSaveDialog() = once("showSaveDialog") { it.showSaveDialog() }
    override fun dismissDialog() = once("dismissDialog") { it.dismissDialog() }
    override fun showInfoSnackbar(text: String) = once("showInfoSnackbar") { it.showInfoSnackbar(text) }
}
