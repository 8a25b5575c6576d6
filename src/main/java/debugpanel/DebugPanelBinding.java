/*
 * Holds direct references to every view in the debug panel layout, so callers can reach them
 * without repeated id lookups. bind walks a fixed list of resource ids under a given root view. It
 * stops at the first id that is absent and reports it by resource name. Otherwise it passes all
 * found views to the private constructor, which stores them in public final fields. inflate builds
 * the view tree from the debug panel layout, optionally attaches it to a parent itself, and then
 * hands it to bind. The only state is the set of final references fixed at construction, so one
 * instance always describes exactly one inflated tree.
 */
package debugpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.server.auditor.ssh.client.R;

/**
 * Instances come only from bind or inflate because the constructor is private. Every field is
 * final, so a binding never changes which views it points to after creation.
 */
public final class DebugPanelBinding {

    /**
     * Kept private and exposed through getRoot. It is typed as ConstraintLayout because bind casts
     * the root it receives to that type before constructing the binding.
     */
    private final ConstraintLayout rootView;

    /**
     * Every public field below is non-null once an instance exists, because bind throws before
     * reaching the constructor if any lookup returns null.
     */
    public final LinearLayoutCompat accountDataSectionLayout;

    public final TextView accountDataSectionTitle;

    /**
     * The three RadioButton fields are held alongside this group as separate references; which of
     * them sit inside the group is decided by the layout, not by this class.
     */
    public final RadioGroup appearanceGroup;

    public final LinearLayoutCompat appearanceSectionLayout;

    public final TextView appearanceSectionTitle;

    /**
     * The four Guideline fields (bottom, end, start, top) are layout helpers rather than
     * interactive widgets. They are held here only because they carry ids in the layout, and bind
     * requires each of them to be present.
     */
    public final Guideline bottomMarginGuide;

    /**
     * componentsSectionLayout and featuresSectionLayout are ConstraintLayout containers, while the
     * account and appearance sections are LinearLayoutCompat. Each field type must match the class
     * the layout declares for that id, or a subclass of it, or the typed assignment in bind fails
     * with a ClassCastException.
     */
    public final ConstraintLayout componentsSectionLayout;

    public final TextView componentsSectionTitle;

    public final MaterialButton createInitialDataForSharing;

    public final RadioButton darkThemeButton;

    public final MaterialButton deleteAllCreatedData;

    /**
     * Several settings are named in pairs: a LinearLayoutCompat and a CheckBox whose name adds
     * State. Both members of each pair are looked up separately, so removing either one from the
     * layout makes bind fail.
     */
    public final LinearLayoutCompat enableNewSftpAnnouncement;

    public final CheckBox enableNewSftpAnnouncementState;

    public final LinearLayoutCompat enableNotificationPrompt;

    public final CheckBox enableNotificationPromptState;

    /**
     * This field and enableXAnnouncementState are bound from resource ids whose names do not
     * follow the field names. Searching the layout for the field name will not find them.
     */
    public final LinearLayoutCompat enableXAnnouncement;

    public final CheckBox enableXAnnouncementState;

    public final Guideline endMarginGuide;

    public final ConstraintLayout featuresSectionLayout;

    public final TextView featuresSectionTitle;

    public final MaterialButton forceFetchTeamMembersButton;

    public final MaterialButton generateNewLocalCryptoButton;

    /**
     * hasDesktopDeviceBypass, isLoggedWithEnterpriseSso and the other plain CheckBox fields have
     * no container field of their own, unlike the paired rows above.
     */
    public final CheckBox hasDesktopDeviceBypass;

    public final CheckBox isLoggedWithEnterpriseSso;

    public final MaterialButton launchTeamVaultSetupButton;

    public final RadioButton lightThemeButton;

    public final LinearLayoutCompat notificationPermissionRequested;

    public final CheckBox notificationPermissionRequestedState;

    public final MaterialButton openPromotionsDebuggerButton;

    public final MaterialButton openSentryDebuggerButton;

    public final MaterialButton reloadAllDataButton;

    public final MaterialButton reloadAllDataKeepIdentitiesButton;

    public final MaterialButton reloadHistoryEntriesButton;

    public final MaterialButton removeLastSyncTimeButton;

    public final MaterialButton removeWasSharedFlagButton;

    public final MaterialButton setIncorrectRemoteFolder;

    public final MaterialButton setRooted;

    public final MaterialButton showErrorSnackbar;

    public final MaterialButton showInfoSnackbar;

    public final MaterialButton showProgressDialog;

    public final CheckBox showRateUsItemInHosts;

    public final MaterialButton showSuccessSnackbar;

    /**
     * Flow is a ConstraintLayout helper that positions the views it references. It is bound like
     * any other view and must be present for bind to succeed.
     */
    public final Flow snackbarsFlow;

    public final MaterialButton startConnectionFlowProgressPrototype;

    public final Guideline startMarginGuide;

    public final LinearProgressIndicator syncProgressIndicator;

    public final RadioButton systemThemeButton;

    public final MaterialButton testCryptorsButton;

    public final ConstraintLayout testCryptorsLayout;

    public final MaterialButton testEachDisposeCryptorsButton;

    /**
     * The three switches are held as separate references, so each one can be read or changed on
     * its own. bind treats them the same as every other required view.
     */
    public final MaterialSwitch testMaterialSwitch;

    public final MaterialSwitch testMaterialSwitchDisabled;

    public final MaterialSwitch testMaterialSwitchDisabledChecked;

    public final Flow testSharingFlow;

    public final Guideline topMarginGuide;

    public final CheckBox trialOnboardingFinished;

    public final CheckBox trialPromoShowedCheckBox;

    public final MaterialButton unshareEverything;

    public final CheckBox updatePasskeysAfterSshidConnection;

    public final CheckBox wasGroupsShared;

    /**
     * Private and called only from bind, which guarantees that every argument is non-null. Many
     * parameters share a type, such as the MaterialButton ones, so the compiler will not catch two
     * of them being passed in swapped order.
     */
    private DebugPanelBinding(ConstraintLayout rootView, LinearLayoutCompat accountDataSectionLayout,
            TextView accountDataSectionTitle, RadioGroup appearanceGroup,
            LinearLayoutCompat appearanceSectionLayout, TextView appearanceSectionTitle,
            Guideline bottomMarginGuide, ConstraintLayout componentsSectionLayout,
            TextView componentsSectionTitle, MaterialButton createInitialDataForSharing,
            RadioButton darkThemeButton, MaterialButton deleteAllCreatedData,
            LinearLayoutCompat enableNewSftpAnnouncement, CheckBox enableNewSftpAnnouncementState,
            LinearLayoutCompat enableNotificationPrompt, CheckBox enableNotificationPromptState,
            LinearLayoutCompat enableXAnnouncement, CheckBox enableXAnnouncementState,
            Guideline endMarginGuide, ConstraintLayout featuresSectionLayout,
            TextView featuresSectionTitle, MaterialButton forceFetchTeamMembersButton,
            MaterialButton generateNewLocalCryptoButton, CheckBox hasDesktopDeviceBypass,
            CheckBox isLoggedWithEnterpriseSso, MaterialButton launchTeamVaultSetupButton,
            RadioButton lightThemeButton, LinearLayoutCompat notificationPermissionRequested,
            CheckBox notificationPermissionRequestedState, MaterialButton openPromotionsDebuggerButton,
            MaterialButton openSentryDebuggerButton, MaterialButton reloadAllDataButton,
            MaterialButton reloadAllDataKeepIdentitiesButton, MaterialButton reloadHistoryEntriesButton,
            MaterialButton removeLastSyncTimeButton, MaterialButton removeWasSharedFlagButton,
            MaterialButton setIncorrectRemoteFolder, MaterialButton setRooted,
            MaterialButton showErrorSnackbar, MaterialButton showInfoSnackbar,
            MaterialButton showProgressDialog, CheckBox showRateUsItemInHosts,
            MaterialButton showSuccessSnackbar, Flow snackbarsFlow,
            MaterialButton startConnectionFlowProgressPrototype, Guideline startMarginGuide,
            LinearProgressIndicator syncProgressIndicator, RadioButton systemThemeButton,
            MaterialButton testCryptorsButton, ConstraintLayout testCryptorsLayout,
            MaterialButton testEachDisposeCryptorsButton, MaterialSwitch testMaterialSwitch,
            MaterialSwitch testMaterialSwitchDisabled,
            MaterialSwitch testMaterialSwitchDisabledChecked, Flow testSharingFlow,
            Guideline topMarginGuide, CheckBox trialOnboardingFinished,
            CheckBox trialPromoShowedCheckBox, MaterialButton unshareEverything,
            CheckBox updatePasskeysAfterSshidConnection, CheckBox wasGroupsShared) {
        // Assigns each argument to the field of the same name. The order of these assignments
        // carries no meaning, but each field must be assigned exactly once because all of them are
        // final.
        this.rootView = rootView;
        this.accountDataSectionLayout = accountDataSectionLayout;
        this.accountDataSectionTitle = accountDataSectionTitle;
        this.appearanceGroup = appearanceGroup;
        this.appearanceSectionLayout = appearanceSectionLayout;
        this.appearanceSectionTitle = appearanceSectionTitle;
        this.bottomMarginGuide = bottomMarginGuide;
        this.componentsSectionLayout = componentsSectionLayout;
        this.componentsSectionTitle = componentsSectionTitle;
        this.createInitialDataForSharing = createInitialDataForSharing;
        this.darkThemeButton = darkThemeButton;
        this.deleteAllCreatedData = deleteAllCreatedData;
        this.enableNewSftpAnnouncement = enableNewSftpAnnouncement;
        this.enableNewSftpAnnouncementState = enableNewSftpAnnouncementState;
        this.enableNotificationPrompt = enableNotificationPrompt;
        this.enableNotificationPromptState = enableNotificationPromptState;
        this.enableXAnnouncement = enableXAnnouncement;
        this.enableXAnnouncementState = enableXAnnouncementState;
        this.endMarginGuide = endMarginGuide;
        this.featuresSectionLayout = featuresSectionLayout;
        this.featuresSectionTitle = featuresSectionTitle;
        this.forceFetchTeamMembersButton = forceFetchTeamMembersButton;
        this.generateNewLocalCryptoButton = generateNewLocalCryptoButton;
        this.hasDesktopDeviceBypass = hasDesktopDeviceBypass;
        this.isLoggedWithEnterpriseSso = isLoggedWithEnterpriseSso;
        this.launchTeamVaultSetupButton = launchTeamVaultSetupButton;
        this.lightThemeButton = lightThemeButton;
        this.notificationPermissionRequested = notificationPermissionRequested;
        this.notificationPermissionRequestedState = notificationPermissionRequestedState;
        this.openPromotionsDebuggerButton = openPromotionsDebuggerButton;
        this.openSentryDebuggerButton = openSentryDebuggerButton;
        this.reloadAllDataButton = reloadAllDataButton;
        this.reloadAllDataKeepIdentitiesButton = reloadAllDataKeepIdentitiesButton;
        this.reloadHistoryEntriesButton = reloadHistoryEntriesButton;
        this.removeLastSyncTimeButton = removeLastSyncTimeButton;
        this.removeWasSharedFlagButton = removeWasSharedFlagButton;
        this.setIncorrectRemoteFolder = setIncorrectRemoteFolder;
        this.setRooted = setRooted;
        this.showErrorSnackbar = showErrorSnackbar;
        this.showInfoSnackbar = showInfoSnackbar;
        this.showProgressDialog = showProgressDialog;
        this.showRateUsItemInHosts = showRateUsItemInHosts;
        this.showSuccessSnackbar = showSuccessSnackbar;
        this.snackbarsFlow = snackbarsFlow;
        this.startConnectionFlowProgressPrototype = startConnectionFlowProgressPrototype;
        this.startMarginGuide = startMarginGuide;
        this.syncProgressIndicator = syncProgressIndicator;
        this.systemThemeButton = systemThemeButton;
        this.testCryptorsButton = testCryptorsButton;
        this.testCryptorsLayout = testCryptorsLayout;
        this.testEachDisposeCryptorsButton = testEachDisposeCryptorsButton;
        this.testMaterialSwitch = testMaterialSwitch;
        this.testMaterialSwitchDisabled = testMaterialSwitchDisabled;
        this.testMaterialSwitchDisabledChecked = testMaterialSwitchDisabledChecked;
        this.testSharingFlow = testSharingFlow;
        this.topMarginGuide = topMarginGuide;
        this.trialOnboardingFinished = trialOnboardingFinished;
        this.trialPromoShowedCheckBox = trialPromoShowedCheckBox;
        this.unshareEverything = unshareEverything;
        this.updatePasskeysAfterSshidConnection = updatePasskeysAfterSshidConnection;
        this.wasGroupsShared = wasGroupsShared;
    }

    /**
     * Returns the same ConstraintLayout that was passed to bind or created by inflate. That view
     * is the top of the tree that every other field points into.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up each required child by its resource id in a fixed order and returns a binding only
     * if all of them are found. The first absent id ends the search and is named in the thrown
     * exception. The root itself must be a ConstraintLayout, and it is cast to that type only
     * after every lookup has succeeded.
     */
    public static DebugPanelBinding bind(View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id whose
        // lookup just failed, and the code after the block can name it.
        int id;
        // Every failed lookup jumps to the end of this block with break. That skips the return and
        // falls through to the exception, so the block has no other exit besides a successful
        // return.
        missingId: {
            // ViewBindings.findChildViewById returns null when no matching view exists. Its
            // generic result is assigned to a typed local, so a view with this id but an
            // incompatible class fails with a ClassCastException instead of the missing-view
            // message.
            id = R.id.account_data_section_layout;
            LinearLayoutCompat accountDataSectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountDataSectionLayout == null) {
                break missingId;
            }

            // Each step reassigns id before its lookup. If this title were absent, the exception
            // would name account_data_section_title, not the layout that was found just before it.
            id = R.id.account_data_section_title;
            TextView accountDataSectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountDataSectionTitle == null) {
                break missingId;
            }

            // A missing group is reported under its own id even if the radio buttons inside it
            // exist, because each view is checked independently.
            id = R.id.appearance_group;
            RadioGroup appearanceGroup = ViewBindings.findChildViewById(rootView, id);
            if (appearanceGroup == null) {
                break missingId;
            }

            id = R.id.appearance_section_layout;
            LinearLayoutCompat appearanceSectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (appearanceSectionLayout == null) {
                break missingId;
            }

            id = R.id.appearance_section_title;
            TextView appearanceSectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (appearanceSectionTitle == null) {
                break missingId;
            }

            id = R.id.bottom_margin_guide;
            Guideline bottomMarginGuide = ViewBindings.findChildViewById(rootView, id);
            if (bottomMarginGuide == null) {
                break missingId;
            }

            id = R.id.components_section_layout;
            ConstraintLayout componentsSectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (componentsSectionLayout == null) {
                break missingId;
            }

            id = R.id.components_section_title;
            TextView componentsSectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (componentsSectionTitle == null) {
                break missingId;
            }

            id = R.id.create_initial_data_for_sharing;
            MaterialButton createInitialDataForSharing = ViewBindings.findChildViewById(rootView, id);
            if (createInitialDataForSharing == null) {
                break missingId;
            }

            // Example: if dark_theme_button were missing, the nine lookups before it would
            // succeed. At the break, id would hold R.id.dark_theme_button, and the thrown message
            // would end with that id's resource name in the form package:id/dark_theme_button.
            id = R.id.dark_theme_button;
            RadioButton darkThemeButton = ViewBindings.findChildViewById(rootView, id);
            if (darkThemeButton == null) {
                break missingId;
            }

            id = R.id.delete_all_created_data;
            MaterialButton deleteAllCreatedData = ViewBindings.findChildViewById(rootView, id);
            if (deleteAllCreatedData == null) {
                break missingId;
            }

            // Both the row and its state CheckBox are checked one after the other. A layout that
            // keeps the CheckBox but drops the row still fails, naming
            // enable_new_sftp_announcement.
            id = R.id.enable_new_sftp_announcement;
            LinearLayoutCompat enableNewSftpAnnouncement = ViewBindings.findChildViewById(rootView, id);
            if (enableNewSftpAnnouncement == null) {
                break missingId;
            }

            id = R.id.enable_new_sftp_announcement_state;
            CheckBox enableNewSftpAnnouncementState = ViewBindings.findChildViewById(rootView, id);
            if (enableNewSftpAnnouncementState == null) {
                break missingId;
            }

            id = R.id.enable_notification_prompt;
            LinearLayoutCompat enableNotificationPrompt = ViewBindings.findChildViewById(rootView, id);
            if (enableNotificationPrompt == null) {
                break missingId;
            }

            id = R.id.enable_notification_prompt_state;
            CheckBox enableNotificationPromptState = ViewBindings.findChildViewById(rootView, id);
            if (enableNotificationPromptState == null) {
                break missingId;
            }

            // The resource id name here does not match the field it fills. If the layout id is
            // renamed, this lookup must change with it, not the field.
            id = R.id.enable_torsano_x_announcement;
            LinearLayoutCompat enableXAnnouncement = ViewBindings.findChildViewById(rootView, id);
            if (enableXAnnouncement == null) {
                break missingId;
            }

            id = R.id.enable_torsano_x_announcement_state;
            CheckBox enableXAnnouncementState = ViewBindings.findChildViewById(rootView, id);
            if (enableXAnnouncementState == null) {
                break missingId;
            }

            id = R.id.end_margin_guide;
            Guideline endMarginGuide = ViewBindings.findChildViewById(rootView, id);
            if (endMarginGuide == null) {
                break missingId;
            }

            id = R.id.features_section_layout;
            ConstraintLayout featuresSectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (featuresSectionLayout == null) {
                break missingId;
            }

            id = R.id.features_section_title;
            TextView featuresSectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (featuresSectionTitle == null) {
                break missingId;
            }

            id = R.id.force_fetch_team_members_button;
            MaterialButton forceFetchTeamMembersButton = ViewBindings.findChildViewById(rootView, id);
            if (forceFetchTeamMembersButton == null) {
                break missingId;
            }

            id = R.id.generate_new_local_crypto_button;
            MaterialButton generateNewLocalCryptoButton = ViewBindings.findChildViewById(rootView, id);
            if (generateNewLocalCryptoButton == null) {
                break missingId;
            }

            // CheckBox fields are required just like the buttons. bind makes no distinction
            // between views that are only displayed and views that take input.
            id = R.id.has_desktop_device_bypass;
            CheckBox hasDesktopDeviceBypass = ViewBindings.findChildViewById(rootView, id);
            if (hasDesktopDeviceBypass == null) {
                break missingId;
            }

            id = R.id.is_logged_with_enterprise_sso;
            CheckBox isLoggedWithEnterpriseSso = ViewBindings.findChildViewById(rootView, id);
            if (isLoggedWithEnterpriseSso == null) {
                break missingId;
            }

            id = R.id.launch_team_vault_setup_button;
            MaterialButton launchTeamVaultSetupButton = ViewBindings.findChildViewById(rootView, id);
            if (launchTeamVaultSetupButton == null) {
                break missingId;
            }

            id = R.id.light_theme_button;
            RadioButton lightThemeButton = ViewBindings.findChildViewById(rootView, id);
            if (lightThemeButton == null) {
                break missingId;
            }

            id = R.id.notification_permission_requested;
            LinearLayoutCompat notificationPermissionRequested = ViewBindings.findChildViewById(rootView, id);
            if (notificationPermissionRequested == null) {
                break missingId;
            }

            id = R.id.notification_permission_requested_state;
            CheckBox notificationPermissionRequestedState = ViewBindings.findChildViewById(rootView, id);
            if (notificationPermissionRequestedState == null) {
                break missingId;
            }

            id = R.id.open_promotions_debugger_button;
            MaterialButton openPromotionsDebuggerButton = ViewBindings.findChildViewById(rootView, id);
            if (openPromotionsDebuggerButton == null) {
                break missingId;
            }

            id = R.id.open_sentry_debugger_button;
            MaterialButton openSentryDebuggerButton = ViewBindings.findChildViewById(rootView, id);
            if (openSentryDebuggerButton == null) {
                break missingId;
            }

            id = R.id.reload_all_data_button;
            MaterialButton reloadAllDataButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadAllDataButton == null) {
                break missingId;
            }

            id = R.id.reload_all_data_keep_identities_button;
            MaterialButton reloadAllDataKeepIdentitiesButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadAllDataKeepIdentitiesButton == null) {
                break missingId;
            }

            id = R.id.reload_history_entries_button;
            MaterialButton reloadHistoryEntriesButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadHistoryEntriesButton == null) {
                break missingId;
            }

            id = R.id.remove_last_sync_time_button;
            MaterialButton removeLastSyncTimeButton = ViewBindings.findChildViewById(rootView, id);
            if (removeLastSyncTimeButton == null) {
                break missingId;
            }

            id = R.id.remove_was_shared_flag_button;
            MaterialButton removeWasSharedFlagButton = ViewBindings.findChildViewById(rootView, id);
            if (removeWasSharedFlagButton == null) {
                break missingId;
            }

            id = R.id.set_incorrect_remote_folder;
            MaterialButton setIncorrectRemoteFolder = ViewBindings.findChildViewById(rootView, id);
            if (setIncorrectRemoteFolder == null) {
                break missingId;
            }

            id = R.id.set_rooted;
            MaterialButton setRooted = ViewBindings.findChildViewById(rootView, id);
            if (setRooted == null) {
                break missingId;
            }

            id = R.id.show_error_snackbar;
            MaterialButton showErrorSnackbar = ViewBindings.findChildViewById(rootView, id);
            if (showErrorSnackbar == null) {
                break missingId;
            }

            id = R.id.show_info_snackbar;
            MaterialButton showInfoSnackbar = ViewBindings.findChildViewById(rootView, id);
            if (showInfoSnackbar == null) {
                break missingId;
            }

            id = R.id.show_progress_dialog;
            MaterialButton showProgressDialog = ViewBindings.findChildViewById(rootView, id);
            if (showProgressDialog == null) {
                break missingId;
            }

            id = R.id.show_rate_us_item_in_hosts;
            CheckBox showRateUsItemInHosts = ViewBindings.findChildViewById(rootView, id);
            if (showRateUsItemInHosts == null) {
                break missingId;
            }

            id = R.id.show_success_snackbar;
            MaterialButton showSuccessSnackbar = ViewBindings.findChildViewById(rootView, id);
            if (showSuccessSnackbar == null) {
                break missingId;
            }

            // A Flow helper is looked up by id like a normal view, so it must carry an id in the
            // layout and be of type Flow for the assignment to succeed.
            id = R.id.snackbars_flow;
            Flow snackbarsFlow = ViewBindings.findChildViewById(rootView, id);
            if (snackbarsFlow == null) {
                break missingId;
            }

            id = R.id.start_connection_flow_progress_prototype;
            MaterialButton startConnectionFlowProgressPrototype = ViewBindings.findChildViewById(rootView, id);
            if (startConnectionFlowProgressPrototype == null) {
                break missingId;
            }

            id = R.id.start_margin_guide;
            Guideline startMarginGuide = ViewBindings.findChildViewById(rootView, id);
            if (startMarginGuide == null) {
                break missingId;
            }

            // LinearProgressIndicator is the only progress view held here. Its declared type in
            // the layout must be that class or a subclass of it.
            id = R.id.sync_progress_indicator;
            LinearProgressIndicator syncProgressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (syncProgressIndicator == null) {
                break missingId;
            }

            id = R.id.system_theme_button;
            RadioButton systemThemeButton = ViewBindings.findChildViewById(rootView, id);
            if (systemThemeButton == null) {
                break missingId;
            }

            id = R.id.test_cryptors_button;
            MaterialButton testCryptorsButton = ViewBindings.findChildViewById(rootView, id);
            if (testCryptorsButton == null) {
                break missingId;
            }

            // testCryptorsLayout is a nested ConstraintLayout, found by searching from the root
            // like every other view. The lookup does not depend on which container the view sits
            // in.
            id = R.id.test_cryptors_layout;
            ConstraintLayout testCryptorsLayout = ViewBindings.findChildViewById(rootView, id);
            if (testCryptorsLayout == null) {
                break missingId;
            }

            id = R.id.test_each_dispose_cryptors_button;
            MaterialButton testEachDisposeCryptorsButton = ViewBindings.findChildViewById(rootView, id);
            if (testEachDisposeCryptorsButton == null) {
                break missingId;
            }

            id = R.id.test_material_switch;
            MaterialSwitch testMaterialSwitch = ViewBindings.findChildViewById(rootView, id);
            if (testMaterialSwitch == null) {
                break missingId;
            }

            id = R.id.test_material_switch_disabled;
            MaterialSwitch testMaterialSwitchDisabled = ViewBindings.findChildViewById(rootView, id);
            if (testMaterialSwitchDisabled == null) {
                break missingId;
            }

            // The three switch lookups run in sequence, so a missing disabled-checked switch is
            // reported only after the other two have been found.
            id = R.id.test_material_switch_disabled_checked;
            MaterialSwitch testMaterialSwitchDisabledChecked = ViewBindings.findChildViewById(rootView, id);
            if (testMaterialSwitchDisabledChecked == null) {
                break missingId;
            }

            id = R.id.test_sharing_flow;
            Flow testSharingFlow = ViewBindings.findChildViewById(rootView, id);
            if (testSharingFlow == null) {
                break missingId;
            }

            id = R.id.top_margin_guide;
            Guideline topMarginGuide = ViewBindings.findChildViewById(rootView, id);
            if (topMarginGuide == null) {
                break missingId;
            }

            id = R.id.trial_onboarding_finished;
            CheckBox trialOnboardingFinished = ViewBindings.findChildViewById(rootView, id);
            if (trialOnboardingFinished == null) {
                break missingId;
            }

            id = R.id.trial_promo_showed_check_box;
            CheckBox trialPromoShowedCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (trialPromoShowedCheckBox == null) {
                break missingId;
            }

            id = R.id.unshare_everything;
            MaterialButton unshareEverything = ViewBindings.findChildViewById(rootView, id);
            if (unshareEverything == null) {
                break missingId;
            }

            id = R.id.update_passkeys_after_sshid_connection;
            CheckBox updatePasskeysAfterSshidConnection = ViewBindings.findChildViewById(rootView, id);
            if (updatePasskeysAfterSshidConnection == null) {
                break missingId;
            }

            // Last lookup. Reaching the return below means all sixty ids were found as views of
            // the expected types.
            id = R.id.was_groups_shared;
            CheckBox wasGroupsShared = ViewBindings.findChildViewById(rootView, id);
            if (wasGroupsShared == null) {
                break missingId;
            }

            // The root is cast here, after all lookups, so a root that is not a ConstraintLayout
            // throws a ClassCastException even when every child was found. The arguments must
            // follow the constructor's parameter order, and positions of the same type can be
            // swapped without a compile error.
            return new DebugPanelBinding((ConstraintLayout) rootView, accountDataSectionLayout,
                    accountDataSectionTitle, appearanceGroup, appearanceSectionLayout,
                    appearanceSectionTitle, bottomMarginGuide, componentsSectionLayout,
                    componentsSectionTitle, createInitialDataForSharing, darkThemeButton,
                    deleteAllCreatedData, enableNewSftpAnnouncement, enableNewSftpAnnouncementState,
                    enableNotificationPrompt, enableNotificationPromptState,
                    enableXAnnouncement, enableXAnnouncementState, endMarginGuide,
                    featuresSectionLayout, featuresSectionTitle, forceFetchTeamMembersButton,
                    generateNewLocalCryptoButton, hasDesktopDeviceBypass, isLoggedWithEnterpriseSso,
                    launchTeamVaultSetupButton, lightThemeButton, notificationPermissionRequested,
                    notificationPermissionRequestedState, openPromotionsDebuggerButton,
                    openSentryDebuggerButton, reloadAllDataButton, reloadAllDataKeepIdentitiesButton,
                    reloadHistoryEntriesButton, removeLastSyncTimeButton, removeWasSharedFlagButton,
                    setIncorrectRemoteFolder, setRooted, showErrorSnackbar, showInfoSnackbar,
                    showProgressDialog, showRateUsItemInHosts, showSuccessSnackbar, snackbarsFlow,
                    startConnectionFlowProgressPrototype, startMarginGuide, syncProgressIndicator,
                    systemThemeButton, testCryptorsButton, testCryptorsLayout,
                    testEachDisposeCryptorsButton, testMaterialSwitch, testMaterialSwitchDisabled,
                    testMaterialSwitchDisabledChecked, testSharingFlow, topMarginGuide,
                    trialOnboardingFinished, trialPromoShowedCheckBox, unshareEverything,
                    updatePasskeysAfterSshidConnection, wasGroupsShared);
        }
        // Reached only through a break, so id is the id of the lookup that failed. getResourceName
        // turns the integer into package:type/entry form, which makes the message readable instead
        // of showing a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see a NullPointerException for any missing view. For example, a layout without
        // was_groups_shared produces a message ending in id/was_groups_shared.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Creates the debug panel view tree and binds it in one call. parent may be null only when
     * attachToParent is false, because attaching calls parent.addView.
     */
    public static DebugPanelBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot set to false lets the inflater build layout parameters
        // for the root from parent, while leaving attachment to this method. In that mode inflate
        // returns the new root view itself rather than parent, which is the view bind needs.
        View root = inflater.inflate(R.layout.debug_panel_fragment_layout, parent, false);
        // Attaching here, instead of through the inflater, keeps root pointing at the inflated
        // tree. With attachToRoot set to true, the inflater would return parent, and the cast in
        // bind would apply to the wrong view.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attachment. When attachToParent is true, a missing view throws with the
        // new root already added to parent.
        return bind(root);
    }
}
