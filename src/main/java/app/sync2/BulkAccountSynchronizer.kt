/*
 * Applies a bulk account response from the server to local storage and related services, and
 * returns an integer result code. syncBulkAccount is the only entry point. It writes account,
 * subscription and enterprise data at once. It then stages most preferences in one shared Editor,
 * which is applied only if the encryption-schema check and the caller's SyncCallback allow it. The
 * private save helpers that take the Editor only stage changes, so their writes stay invisible
 * until apply runs, while calls to storage setters take effect immediately. After applying, it
 * connects or disconnects the presence client, updates pro mode, and either asks for a first sync
 * or ends the sync through finishSync.
 */
package app.sync2

import android.content.SharedPreferences.Editor
import android.text.TextUtils
import androidx.core.content.edit
import app.connections.DeleteLastConnectionsFromVaultUseCase
import app.helpers.putOptionalBoolean
import app.logging.ErrorLogger
import app.security.migration.ApiKeyStorage
import app.security.storage.EncryptedKeyValueStorage
import app.sync.EnterprisePlanStorage
import app.team.TeamPendingActionInteractor
import app.vaults.filter.VaultRecordFilter
import app.vaults.InitMockedVaultsUseCase
import app.vaults.usecase.UnshareVaultsDataLocallyUseCase
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import com.server.auditor.ssh.client.interactors.CentrifugeClientInteractor
import com.server.auditor.ssh.client.models.EnterpriseMapper
import com.server.auditor.ssh.client.models.account.AccountAccessObject
import com.server.auditor.ssh.client.models.account.AccountSubscriptionPeriod
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
import com.server.auditor.ssh.client.synchronization.api.models.user.AccessObjectResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.EnterpriseResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PersonalSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PromotionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.utils.analytics.Avo
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import repository.VaultsRepository

/**
 * Collaborators wrapped in Lazy are resolved through value only inside refreshVaults, so they are
 * not created unless a vault refresh reaches them.
 */
class BulkAccountSynchronizer(
    private val keyValueStorage: EncryptedKeyValueStorage,
    private val torsanoStorage: TermiusStorage,
    private val avoAnalytics: AvoAnalytics,
    private val exceptionLogger: ErrorLogger,
    private val centrifugeClientInteractor: CentrifugeClientInteractor,
    private val notificationsInteractor: NotificationsInteractor,
    private val authorizedFeaturesRepository: TrialBellPreferences,
    private val enterprisePlanInfoRepository: EnterprisePlanStorage,
    private val teamPendingActionInteractor: TeamPendingActionInteractor,
    private val sharingHelper: SharingHelper,
    private val vaultsRepository: VaultsRepository,
    private val initMockedVaultsUseCase: InitMockedVaultsUseCase,
    private val unshareVaultsDataLocallyUseCase: Lazy<UnshareVaultsDataLocallyUseCase>,
    private val deleteLastConnectionsFromVaultUseCase: Lazy<DeleteLastConnectionsFromVaultUseCase>,
    private val json: Json,
) {

    /**
     * Hooks into the caller's sync flow. isSyncAllowed is asked only for pro-mode users after the
     * schema check has passed. requestFirstSync replaces finishSync when such a user has no
     * recorded bulk sync time.
     */
    interface SyncCallback {
        fun isSyncAllowed(): Boolean
        fun requestFirstSync()
    }

    /**
     * Returns 200 on success, 401 when a switch to the v5 schema finds no vault key, 0 when the
     * callback refuses the sync, and -1 when an IOException is raised inside the try block. A null
     * account throws IllegalStateException before any state is touched. Exceptions from the four
     * save calls before the try also propagate uncaught.
     */
    suspend fun syncBulkAccount(bulkAccountResponse: BulkAccountResponse, callback: SyncCallback): Int {
        val accountResponse = bulkAccountResponse.account
            ?: throw IllegalStateException("Account is null")

        // Captured before any write so that a change in pro mode can be detected near the end.
        val initialProModeValue = torsanoStorage.isProModeActive()
        // One editor is shared by the staging helpers, and its edits are dropped unless apply is
        // reached.
        val editor = torsanoStorage.insensitiveKeyValueRepository.edit()

        // These four calls run before the schema check, so their direct storage writes and the
        // mocked-vault setup persist even when the sync later fails.
        saveAccountDetails(accountResponse, editor)
        savePersonalSubscription(editor, bulkAccountResponse.personalSubscription)
        saveTeamSubscription(bulkAccountResponse.teamSubscription, bulkAccountResponse.team)
        saveEnterprise(bulkAccountResponse.enterprise)

        return try {
            saveCurrentPeriod(editor, accountResponse.currentPeriod)

            // The previous schema defaults to v3 when none is stored.
            val encryptionSchema = torsanoStorage.insensitiveKeyValueRepository
                .getString("feature_toggle_encryption_schema", "v3")
            val newSchema = accountResponse.featureToggles.encryptionSchema

            var shouldSaveData = true
            var syncResultCode = 200

            // Switching to the v5 schema needs a locally stored key
            val schemaIsUpgraded = encryptionSchema != newSchema && newSchema == "v5"
            // Example: stored v3 and server v5 with an empty vault key sets the key-missing flag
            // and code 401. Stored v5 and server v5, or a change to any schema other than v5,
            // skips the check.
            if (schemaIsUpgraded) {
                val vaultKey = torsanoStorage.getVaultKey()
                if (vaultKey == null || vaultKey.isEmpty()) {
                    torsanoStorage.setEncryptionKeyMissing(true)
                    finishSync()
                    torsanoStorage.getSyncResultState().postValue("failed")
                    syncResultCode = 401
                    shouldSaveData = false
                }
            }

            if (shouldSaveData) {
                // The new schema is staged only here, so a failed v5 upgrade keeps the old value
                // and the check repeats on the next sync.
                editor.putString("feature_toggle_encryption_schema", newSchema)

                saveAuthorizedFeatures(editor, accountResponse.authorizedFeatures)
                saveExpiredScreenType(editor, accountResponse.expiredScreenType)
                savePromotions(editor, accountResponse.promotions)
                saveTeam(editor, bulkAccountResponse.team)
                saveAccountAccessObjects(editor, bulkAccountResponse.accessObjects)
            }
            // Runs whether or not data is saved, and a missing multipleVaults value counts as
            // false.
            refreshVaults(accountResponse.team, accountResponse.authorizedFeatures?.multipleVaults ?: false)

            val isProModeEnabledForUser = accountResponse.proMode
            // Only pro users are gated by the callback, and an earlier failure is kept because the
            // condition requires shouldSaveData.
            if (shouldSaveData && isProModeEnabledForUser) {
                shouldSaveData = callback.isSyncAllowed()
            }
            if (shouldSaveData.not()) {
                finishSync()
                torsanoStorage.getSyncResultState().postValue("failed")
                // A refusal from the callback leaves the code at 200 and is reported as 0, while
                // the schema failure keeps 401.
                return if (syncResultCode == 200) 0 else syncResultCode
            }

            // apply updates the in-memory preferences at once, and the reads that follow rely on
            // that.
            editor.apply()

            // Must follow apply, because it reads the presence flag staged by
            // saveAuthorizedFeatures.
            syncPresenceEffect()

            torsanoStorage.setProMode(isProModeEnabledForUser)

            // An empty or missing timestamp marks a pro user who has never completed a bulk sync.
            val lastBulkSync = torsanoStorage.insensitiveKeyValueRepository
                .getString("Last Synced Time for bulk", "")
            when {
                isProModeEnabledForUser && lastBulkSync.isNullOrEmpty() -> callback.requestFirstSync()
                else -> finishSync()
            }
            // Resets the trial promo flag whenever pro mode changed during this sync, in either
            // direction.
            if (isProModeEnabledForUser != initialProModeValue) {
                torsanoStorage.insensitiveKeyValueRepository.edit {
                    putBoolean("IS_TRIAL_PROMO_SHOWED", false)
                }
            }

            torsanoStorage.getSyncResultState().postValue("success")
            if (authorizedFeaturesRepository.shouldShowBell()) {
                notificationsInteractor.refreshNotifications()
            }

            // Only 200 reaches this point, because both other codes return early.
            syncResultCode
        } catch (exc: IOException) {
            torsanoStorage.getSyncResultState().postValue("failed")
            finishSync()
            exceptionLogger.logException(exc)
            -1
        }
    }

    /**
     * Identity fields go straight to storage and display fields are staged on the editor. The user
     * id, analytics id, logger id and settingsTwoFactorEnabled are set only when userId is
     * present.
     */
    private fun saveAccountDetails(account: AccountResponse, editor: Editor) {
        updateApiKeyUsername(account.email)
        torsanoStorage.setPlanType(account.planType)
        torsanoStorage.setEmailConfirmed(account.isEmailConfirmed)
        torsanoStorage.setHasSso(account.hasSSO)

        val accountId = account.userId
        if (accountId != null) {
            torsanoStorage.setUserId(accountId.toInt())
            avoAnalytics.setUserIdUserProperty(accountId.toInt().toString())
            exceptionLogger.setUserId(accountId.toInt())
            editor.putBoolean("settingsTwoFactorEnabled", account.twoFactorAuth)
        }

        // Unlike settingsTwoFactorEnabled, these keys are staged even when the user id is missing.
        val accountFullName = account.fullName
        val nowValue = account.now
        val userTypeValue = account.userType
        val acHasTeam = account.team
        val acHasTFA = account.twoFactorAuth
        editor.putString("KEY_ACCOUNT_FULL_NAME", accountFullName)
            .putString("key_account_now", nowValue)
            .putString("key_account_user_type", userTypeValue)
            .putBoolean("key_account_has_team", acHasTeam)
            .putBoolean("key_account_has_two_factor_auth", acHasTFA)
    }

    /**
     * A null subscription stores false for the has-subscription flag and passes null to every
     * setter, so the four fields always follow the response.
     */
    private fun savePersonalSubscription(editor: Editor, subscription: PersonalSubscriptionResponse?) {
        editor.putBoolean("key_account_has_personal_subscription", subscription != null)
        torsanoStorage.setPersonalSubscriptionCreatedAt(subscription?.createdAt)
        torsanoStorage.setPersonalSubscriptionValidUntil(subscription?.validUntil)
        torsanoStorage.setPersonalSubscriptionPlatform(subscription?.platform)
        torsanoStorage.setPersonalSubscriptionStatus(subscription?.status)
    }

    /**
     * Subscription fields are written directly rather than staged. Mocked vaults are initialised
     * only when a team is present, using the role from getTeamRole.
     */
    private suspend fun saveTeamSubscription(teamSubscription: TeamSubscriptionResponse?, team: TeamResponse?) {
        torsanoStorage.setTeamSubscriptionCreatedAt(teamSubscription?.createdAt)
        torsanoStorage.setTeamSubscriptionValidUntil(teamSubscription?.validUntil)
        torsanoStorage.setTeamSubscriptionPlatform(teamSubscription?.platform)
        torsanoStorage.setTeamSubscriptionStatus(teamSubscription?.status)
        team?.let { initMockedVaultsUseCase(getTeamRole(it), false) }
    }

    /**
     * Enterprise info and the analytics property are either both set or both cleared, so after a
     * sync they match.
     */
    private fun saveEnterprise(enterprise: EnterpriseResponse?) {
        if (enterprise != null) {
            enterprisePlanInfoRepository.save(EnterpriseMapper.toEnterprisePlanInfo(enterprise))
            avoAnalytics.setEnterpriseIdUserProperty(enterprise.id)
        } else {
            enterprisePlanInfoRepository.clear()
            avoAnalytics.clearEnterpriseIdUserProperty()
        }
    }

    /**
     * Without a current period, both bounds are removed rather than left over from an earlier
     * sync.
     */
    private fun saveCurrentPeriod(editor: Editor, currentPeriod: CurrentPeriodResponse?) {
        if (currentPeriod != null) {
            editor.putString("key_user_account_period_from", currentPeriod.from)
            editor.putString("key_user_account_period_until", currentPeriod.until)
        } else {
            editor.remove("key_user_account_period_from")
            editor.remove("key_user_account_period_until")
        }
    }

    /**
     * Passing null to the Android editor's putString removes the key, so a missing screen type
     * clears any stored one.
     */
    private fun saveExpiredScreenType(editor: Editor, expiredScreenType: String?) {
        editor.putString("expired_screen_type", expiredScreenType)
    }

    /**
     * The banner type uses plain putString, so a null promotions object or a null type removes
     * that key.
     */
    private fun savePromotions(editor: Editor, promotions: PromotionsResponse?) {
        editor.putOptionalBoolean("promotions_has_desktop_device", promotions?.hasDesktopDevice)
            .putOptionalBoolean("promotions_upgrade_to_business_via_vaults", promotions?.isUpgradeToBusinessViaVaultsAvailable)
            .putOptionalBoolean("key_is_enterprise_trial_promotion", promotions?.isEnterpriseTrial)
            .putString("KEY_SESSION_LOGS_PROMO_BANNER_TYPE", promotions?.sessionLogsBannerType)
    }

    /**
     * Mirrors the team into storage when one is present and clears the matching fields when it is
     * absent, so leaving a team removes stale owner, id and permission data.
     */
    private fun saveTeam(editor: Editor, team: TeamResponse?) {
        if (team != null) {
            torsanoStorage.setTeamName(team.name.toByteArray()).setTeamOwner(team.owner.toByteArray())
                .setTeamOwnerFullName(team.ownerFullName?.toByteArray())
                .setTeamOwnerLatestActivity(team.ownerLatestActivity?.toByteArray())
            keyValueStorage.putBytes(
                "7465616D496E666F4D656D62657273436F756E74",
                team.membersCount.toString().toByteArray()
            )
            val teamKey = torsanoStorage.getTeamKey()
            // A named team without a stored team key marks the encryption key as missing. This
            // method only ever sets that flag.
            if (!TextUtils.isEmpty(team.name) && (teamKey == null || teamKey.isEmpty())) {
                torsanoStorage.setEncryptionKeyMissing(true)
            }
            // hadPermission is read from committed preferences, so it reflects the previous sync.
            // onEditPermissionRevoked fires only on a change from granted to not granted, not on
            // every sync without the permission.
            if (!team.teamPermissions.contains("platform__edit_shared_entities")) {
                val hadPermission = torsanoStorage.insensitiveKeyValueRepository
                    .getBoolean("has_edit_shared_entities_permission", false)
                editor.remove("has_edit_shared_entities_permission")
                if (hadPermission) {
                    sharingHelper.onEditPermissionRevoked()
                }
            } else {
                editor.putBoolean("has_edit_shared_entities_permission", true)
            }
            editor.putString("team_data_encryption_schema", team.encryptionSchema)
            editor.putBoolean("key_is_team_owner", team.isOwner)
            editor.putBoolean("key_is_team_require_two_factor_auth", team.twoFactorAuth)
            editor.putInt("team_slots_count", team.slotsCount)
            editor.putInt("team_id", team.id)
            editor.putInt("team_owner_id", team.ownerId)
            teamPendingActionInteractor.setPendingAction(team.pendingAction)
            avoAnalytics.setTeamIdUserProperty(team.id)
        } else {
            // This branch also clears the team details, which the other branch does not write.
            torsanoStorage.setTeamName(null).setTeamOwner(null).setTeamOwnerFullName(null)
                .setTeamOwnerLatestActivity(null).setTeamDetails(null)
            editor.remove("key_is_team_owner")
                .remove("team_slots_count")
                .remove("team_data_encryption_schema")
                .remove("has_edit_shared_entities_permission")
                .remove("key_is_team_require_two_factor_auth")
                .remove("team_id")
                .remove("team_owner_id")
            teamPendingActionInteractor.setPendingAction(null)
        }
    }

    /**
     * Owner takes precedence over edit permission. An owner without platform__edit_shared_entities
     * is still Owner, a non-owner with it is Editor, and anyone else is Member.
     */
    private fun getTeamRole(team: TeamResponse) = when {
        team.isOwner -> NOTIFICATION_ROLE_OWNER
        team.teamPermissions.contains("platform__edit_shared_entities") -> NOTIFICATION_ROLE_EDITOR
        else -> NOTIFICATION_ROLE_MEMBER
    }

    /**
     * Null and empty lists both remove the stored JSON, so an empty list is never serialized.
     */
    private fun saveAccountAccessObjects(editor: Editor, accessObjects: List<AccessObjectResponse>?) {
        when {
            accessObjects != null && accessObjects.isNotEmpty() -> {
                val objects = accessObjects.map { objectResponse ->
                    AccountAccessObject(
                        objectResponse.title,
                        objectResponse.period?.let { AccountSubscriptionPeriod(it.start, it.end) }
                    )
                }
                try {
                    editor.putString(
                        KEY_BULK_ACCOUNT_ACCESS_OBJECTS,
                        json.encodeToString(ListSerializer(AccountAccessObject.serializer()), objects)
                    )
                } catch (exception: SerializationException) {
                    avoAnalytics.trackSyncFailed(200, Avo.FailReason.SERIALIZATION_ERROR.toString())
                    exceptionLogger.logException(exception)
                    editor.remove(KEY_BULK_ACCOUNT_ACCESS_OBJECTS)
                }
            }
            else -> {
                editor.remove(KEY_BULK_ACCOUNT_ACCESS_OBJECTS)
            }
        }
    }

    /**
     * A missing showMultiKeyPromotion counts as enabled, because only an explicit false stores
     * false.
     */
    private suspend fun saveAuthorizedFeatures(editor: Editor, authorizedFeatures: AuthorizedFeaturesResponse?) {
        if (authorizedFeatures != null) {
            editor.putBoolean(
                "authorized_feature_show_multikey_promotion",
                authorizedFeatures.showMultiKeyPromotion != false,
            )

            // The presence flag is stored only when true and removed otherwise, so readers fall
            // back to their default, which syncPresenceEffect takes as false.
            if (authorizedFeatures.showPresenceEffect == true) {
                editor.putBoolean(
                    "authorized_feature_show_presence_effect",
                    true,
                )
            } else {
                editor.remove("authorized_feature_show_presence_effect")
            }

            editor
                .putOptionalBoolean(
                    "authorized_feature_generate_multi_key_pair",
                    authorizedFeatures.generateMultiKeyPair
                )
                .putOptionalBoolean(
                    "authorized_feature_show_create_team_promo",
                    authorizedFeatures.showCreateTeamPromotions
                )
                .putOptionalBoolean("is_eligible_for_trial_extend", authorizedFeatures.isEligibleForTrialExtend)
                .putOptionalBoolean("show_bell", authorizedFeatures.showBell)
                .putOptionalBoolean(
                    "AUTHORIZED_FEATURE_MULTIPLE_VAULTS",
                    authorizedFeatures.multipleVaults
                )

        } else {
            // Without authorized features, every key written in the branch above is removed.
            editor
                .remove("authorized_feature_show_multikey_promotion")
                .remove("authorized_feature_show_presence_effect")
                .remove("authorized_feature_generate_multi_key_pair")
                .remove("authorized_feature_show_create_team_promo")
                .remove("is_eligible_for_trial_extend")
                .remove("show_bell")
                .remove("AUTHORIZED_FEATURE_MULTIPLE_VAULTS")
        }
    }

    /**
     * Teams with multiple vaults keep all local vaults untouched. For a team without that feature,
     * shared and shared-with-me vaults are cleaned up. For a non-team account, team vaults are
     * cleaned up as well. Vaults without a vaultKeyId are dropped by mapNotNull.
     */
    private suspend fun refreshVaults(
        isTeam: Boolean,
        isMultipleVaults: Boolean
    ) {
        val localVaults = vaultsRepository.getVaults()

        if (isTeam && isMultipleVaults) return

        val vaultsKeysToUpdate: List<VaultKeyId>
        if (isTeam) {
            vaultsKeysToUpdate = localVaults.filter {
                VaultRecordFilter.isSharedVault(it) || VaultRecordFilter.isSharedWithMeVault(it)
            }.mapNotNull {
                it.vaultKeyId
            }
        } else {
            vaultsKeysToUpdate = localVaults
                .filter {
                    VaultRecordFilter.isTeamVault(it) || VaultRecordFilter.isSharedVault(it) ||
                        VaultRecordFilter.isSharedWithMeVault(it)
                }
                .mapNotNull { it.vaultKeyId }
        }

        updateVaultKeys(vaultsKeysToUpdate)
        // Called even with an empty list, which still resolves the lazy use case.
        unshareVaultsDataLocallyUseCase.value(vaultsKeysToUpdate)
    }

    /**
     * Deletes the last connections for each key in list order, and an empty list does nothing.
     */
    private suspend fun updateVaultKeys(vaultsKeysToUpdate: List<VaultKeyId>) {
        vaultsKeysToUpdate.forEach { vaultKey ->
            val context = TermiusApplication.getTorsanoAppContext()
            deleteLastConnectionsFromVaultUseCase.value(context, vaultKey)
        }
    }

    /**
     * Connects when the flag is true and disconnects otherwise, including when
     * saveAuthorizedFeatures removed the key.
     */
    private suspend fun syncPresenceEffect() {
        if (torsanoStorage.insensitiveKeyValueRepository.getBoolean("authorized_feature_show_presence_effect", false)) {
            centrifugeClientInteractor.connect()
        } else {
            centrifugeClientInteractor.disconnect()
        }
    }

    /**
     * Saves the stored API key only when the email differs, so unchanged syncs cause no write.
     * With no stored key, nothing happens.
     */
    private fun updateApiKeyUsername(username: String) {
        val apiKey = torsanoStorage.getApiKey()
        if (apiKey != null && apiKey.username != username) {
            apiKey.username = username
            ApiKeyStorage.setApiKey(keyValueStorage, apiKey)
        }
    }

    /**
     * Clears both the persisted sync_in_progress flag and the observable in-progress state. The
     * core-ktx edit call applies asynchronously by default.
     */
    fun finishSync() {
        torsanoStorage.insensitiveKeyValueRepository.edit { putBoolean("sync_in_progress", false) }
        torsanoStorage.getSyncInProgressState().postValue(false)
    }

    /**
     * The role strings are passed to the mocked-vault use case through getTeamRole.
     */
    companion object {
        private const val KEY_BULK_ACCOUNT_ACCESS_OBJECTS = "key_bulk_account_access_objects"
        private const val NOTIFICATION_ROLE_OWNER = "Owner"
        private const val NOTIFICATION_ROLE_EDITOR = "Editor"
        private const val NOTIFICATION_ROLE_MEMBER = "Member"
    }
}
