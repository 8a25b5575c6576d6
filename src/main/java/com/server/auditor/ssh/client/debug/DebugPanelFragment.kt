/*
 * The debug panel a debug build offers over the terminal screen: it binds the panel layout, shows
 * the stored states on its switches, and runs the debug commands through the presenter from its
 * switches and buttons; the presenter's view commands come back as the switches' states and
 * snackbars. offer adds the button that opens it, in debug builds only.
 */
package com.server.auditor.ssh.client.debug

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.notification.NotificationPromptManager
import app.ui.MvpHelperFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import debugpanel.DebugPanelBinding
import kotlinx.coroutines.launch
import moxy.MvpDelegate
import moxy.MvpPresenter
import moxy.presenter.PresenterField

class DebugPanelFragment : MvpHelperFragment(), DebugPanelView {

    /**
     * Set only by the presenter field's bind below, so it must not be read before Moxy has bound
     * the presenter; onViewCreated, bind and the button handlers all use it.
     */
    private lateinit var presenter: DebugPanelPresenter
    /**
     * Holds the panel only between onCreateView and onDestroyView; the view commands reach it
     * through ?. so a command that arrives without a view does nothing.
     */
    private var binding: DebugPanelBinding? = null

    init {
        // No annotation processor runs here, so the presenter field is registered by hand.
        @Suppress("UNCHECKED_CAST")
        (mvpDelegate as MvpDelegate<DebugPanelFragment>).registerExternalPresenterField(
            object : PresenterField<DebugPanelFragment>("presenter", null, DebugPanelPresenter::class.java) {
                // The cast holds because providePresenter below creates only DebugPanelPresenter
                // instances.
                override fun bind(container: DebugPanelFragment, presenter: MvpPresenter<*>) {
                    container.presenter = presenter as DebugPanelPresenter
                }

                override fun providePresenter(container: DebugPanelFragment): MvpPresenter<*> = DebugPanelPresenter()
            }
        )
    }

    /**
     * The panel is wrapped in a ScrollView painted with the theme's background and made clickable
     * because offer adds it on top of the activity's content; without both, the screen below would
     * show through and take the taps.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val panel = DebugPanelBinding.inflate(inflater, container, false)
        binding = panel
        // With resolveRefs true the resolved color lands in data; if the theme lacks the
        // attribute, data stays 0 and the background is transparent.
        val background = TypedValue().also { requireContext().theme.resolveAttribute(android.R.attr.colorBackground, it, true) }
        return ScrollView(requireContext()).apply {
            setBackgroundColor(background.data)
            isClickable = true
            addView(panel.root)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns when onCreateView left no binding, so no listener is set.
        val panel = binding ?: return
        val keyValues = TermiusStorage.getInstance().getKeyValueRepository()
        // Collecting in the view lifecycle scope stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            presenter.loadingFlow.collect { panel.syncProgressIndicator.isVisible = it }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val storage = TermiusStorage.getInstance()
            val syncRunning = with(CombineFlagsCoroutine()) {
                // A live sync state that has no value yet counts as not running.
                storage.insensitiveKeyValueRepository.getBoolean("sync_in_progress", false)(storage.syncInProgressState.value ?: false)
            }
            panel.testMaterialSwitch.bind(syncRunning) {
                if (it) StartSyncServiceCoroutine(presenter)() else PauseSyncServiceCoroutine(presenter)()
            }
            panel.notificationPermissionRequestedState.bind(keyValues.getBoolean("notification_permission_requested", false)) {
                ApplyPermissionCoroutine(it, presenter)()
            }
            // The switch is checked when the notification prompt has not yet been shown, the
            // negation of the stored state.
            panel.enableNotificationPromptState.bind(!NotificationPromptManager.isPromptShown()) {
                SetViewStateFlagCoroutine(it, presenter)()
            }
            panel.wasGroupsShared.bind(presenter.insensitiveKeyValueRepository.getBoolean("was_data_shared", false)) {
                PersistDataSharedCoroutine(it, presenter)()
            }
            panel.trialPromoShowedCheckBox.bind(presenter.settingsStore.isEnabled) { UpdateSettingCoroutine(it, presenter)() }
            // globalFlag lives in the presenter's companion, so its state lasts across panel
            // instances in one process but not across a restart.
            panel.enableNewSftpAnnouncementState.bind(DebugPanelPresenter.globalFlag) { UpdateGlobalFlagCoroutine(it)() }
            panel.enableXAnnouncementState.bind(presenter.debugFlags.isEnabled()) { ToggleStateCoroutine(it, presenter)() }
        }
        // Runs with clearing set, so the command goes under clearJob and stops if that job is
        // cancelled.
        panel.removeWasSharedFlagButton.setOnClickListener {
            presenter.run(clearing = true) { PersistDataSharedCoroutine(false, presenter)() }
        }
        panel.deleteAllCreatedData.setOnClickListener { presenter.run(clearing = true) { DeleteTempMarkerCoroutine()() } }
        // These four buttons run outside clearJob, so cancelling it leaves them running.
        panel.generateNewLocalCryptoButton.setOnClickListener { presenter.run { InitAppCoroutine()() } }
        panel.reloadAllDataButton.setOnClickListener { presenter.run { ReloadDataSyncedCoroutine(presenter)() } }
        panel.removeLastSyncTimeButton.setOnClickListener { presenter.run { ReloadDataUnsyncedCoroutine(presenter)() } }
        panel.reloadHistoryEntriesButton.setOnClickListener { presenter.run { StartFullSyncCoroutine(presenter)() } }
    }

    /**
     * isChecked is set before the listener is attached, so showing the stored state does not run
     * the command; any later change to isChecked does run it.
     */
    private fun CompoundButton.bind(checked: Boolean, command: suspend (Boolean) -> Unit) {
        isChecked = checked
        // Each change launches its own coroutine through the presenter, so quick toggles can run
        // several commands at once.
        setOnCheckedChangeListener { _, isChecked -> presenter.run { command(isChecked) } }
    }

    override fun onDestroyView() {
        // Cleared before super, so view commands that arrive after this point find no binding and
        // do nothing.
        binding = null
        super.onDestroyView()
    }

    private fun snackbar(text: CharSequence) {
        // view is null once the view is destroyed, so a late message is dropped.
        view?.let { Snackbar.make(it, text, Snackbar.LENGTH_SHORT).show() }
    }

    override fun hideKeyboard() = helper.hideKeyboard()

    override fun showErrorMessageRes(resourceId: Int) = snackbar(getString(resourceId))

    override fun showInfoSnackbar(text: String) = snackbar(text)

    /**
     * The presenter's skip-button command drives the notification-permission switch; since that
     * switch's listener is already bound, a change here also runs the switch's command.
     */
    override fun setSkipButtonVisible(visible: Boolean) {
        binding?.notificationPermissionRequestedState?.isChecked = visible
    }

    /**
     * Drives the notification-prompt switch, with the same listener effect.
     */
    override fun setPasswordVisible(visible: Boolean) {
        binding?.enableNotificationPromptState?.isChecked = visible
    }

    /**
     * Drives the trial-promo switch, which runs its bound command when its state changes.
     */
    override fun setCancelButtonEnabled(enabled: Boolean) {
        binding?.trialPromoShowedCheckBox?.isChecked = enabled
    }

    override fun navigateBack() {
        // Pops the transaction that offer added to the back stack, which removes the panel.
        parentFragmentManager.popBackStack()
    }

    // The panel has no input, dialogs or key and login controls for the rest of the contract.
    override fun clearInput() = Unit
    override fun setNextButtonEnabled(enabled: Boolean) = Unit
    override fun setDoneButtonEnabled(enabled: Boolean) = Unit
    override fun setLoginButtonEnabled(enabled: Boolean) = Unit
    override fun setEditable(enabled: Boolean) = Unit
    override fun setHintVisible(visible: Boolean) = Unit
    override fun setTitleVisible(visible: Boolean) = Unit
    override fun hideLoadingDialog() = Unit
    override fun showEmptyState() = Unit
    override fun setKeyImported(isImported: Boolean) = Unit
    override fun setFingerprintEnabled(enable: Boolean) = Unit
    override fun showSaveDialog() = Unit
    override fun dismissDialog() = Unit

    companion object {
        /** In a debug build, adds the button that opens the panel over the activity's content. */
        fun offer(activity: AppCompatActivity) {
            // Release builds return here, so no button is added and the panel cannot be opened
            // this way.
            if (!TermiusApplication.isDebugBuild()) return
            val content = activity.findViewById<FrameLayout>(android.R.id.content)
            val button = MaterialButton(activity).apply {
                setText(R.string.debug_panel_title)
                setOnClickListener {
                    // Each click adds a fresh panel and a back stack entry, so repeated clicks
                    // stack panels that back removes one at a time.
                    activity.supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, DebugPanelFragment())
                        .addToBackStack(null)
                        .commit()
                }
            }
            // The button sits at the top end at its natural size; panels added later to the same
            // container are drawn over it.
            content.addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
    }
}
