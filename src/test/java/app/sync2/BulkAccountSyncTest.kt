/*
 * The bulk account fetched from the sync server stand-in and applied to storage: the team,
 * pro mode and features it stores are what the plan screens read; the v5 schema without a vault
 * key gives 401, a pro user the callback refuses gives 0, a lost team unshares its vault's rows.
 */
package app.sync2

import app.di.AppDatabaseAccess
import app.di.ServiceLocator
import app.helpers.KeyValueRepository
import app.logging.ErrorLogger
import app.sync.EnterprisePlanStorage
import app.team.TeamPendingActionInteractor
import app.vaults.InitMockedVaultsUseCase
import app.vaults.usecase.UnshareVaultsDataLocallyUseCase
import app.connections.DeleteLastConnectionsFromVaultUseCase
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.VaultsRepository
import sync.crypto.KeySyncClient
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class BulkAccountSyncTest {

    private lateinit var server: SyncServer
    /**
     * The getter fetches the storage singleton on every access rather than holding one instance.
     */
    private val storage get() = TermiusStorage.getInstance()
    private val prefs get() = storage.insensitiveKeyValueRepository
    /**
     * The tests keep this interactor so they can read the pending action that a sync stores in it.
     */
    private val pending = TeamPendingActionInteractor(ServiceLocator.sessionLogRepo)
    /**
     * isSyncAllowed returns this value, and one test sets it to false so that the synchronizer
     * refuses pro sync.
     */
    private var allowed = true
    private val callback = object : BulkAccountSynchronizer.SyncCallback {
        override fun isSyncAllowed() = allowed
        // Writes a preference flag so that a test can tell the synchronizer called
        // requestFirstSync.
        override fun requestFirstSync() = prefs.edit().putBoolean("first_sync_requested", true).apply()
    }

    /**
     * Each call builds a new synchronizer over the same singletons and preferences, so what one
     * sync writes is seen by the next.
     */
    private fun synchronizer() = BulkAccountSynchronizer(
        storage.keyValueStorage, storage, AvoAnalytics.getInstance(), ErrorLogger, ServiceLocator.hostsInteractor,
        NotificationsInteractor(), TrialBellPreferences(KeyValueRepository(prefs)), EnterprisePlanStorage(prefs, ServiceLocator.defaultJson), pending, SharingHelper(), VaultsRepository.getInstance(), InitMockedVaultsUseCase(),
        lazy { UnshareVaultsDataLocallyUseCase() }, lazy { DeleteLastConnectionsFromVaultUseCase() }, ServiceLocator.defaultJson
    )

    /**
     * Fetches the bulk account for the given user with KeySyncClient and applies it, returning the
     * status code from syncBulkAccount.
     */
    private fun apply(user: String) = runBlocking {
        val account = KeySyncClient().apply { apiKey = ApiKey(user, "k") }.fetchBulkAccount()
        synchronizer().syncBulkAccount(account, callback)
    }

    @Before
    fun start() {
        server = SyncServer(0)
        SyncRestApiClientFactory.baseUrl = server.url()
    }

    @After
    fun stop() = server.close()

    @Test
    fun teamAccountIsStoredForThePlanScreens() {
        // The team JSON marks the user as owner, with five slots, an edit-shared permission and a
        // pending action; each is checked below against prefs, storage and the pending interactor.
        server.account("ada").team = """{"id":7,"name":"ops","owner":"ada","is_owner":true,"slots_count":5,
            "team_permissions":["platform__edit_shared_entities"],"pending_action":"pay"}"""
        assertEquals(200, apply("ada"))
        assertEquals(7, prefs.getInt("team_id", 0))
        assertEquals(5, prefs.getInt("team_slots_count", 0))
        assertTrue(prefs.getBoolean("key_is_team_owner", false))
        assertTrue(storage.hasSharingAccess())
        assertEquals("pay", pending.pendingAction.value)
        // Having a team does not by itself turn pro mode on.
        assertFalse(storage.isProModeActive())
        // The single team vault has the Owner role, matching is_owner in the payload.
        assertEquals("Owner", runBlocking { VaultsRepository.getInstance().getVaults() }.single { it.kind == "team" }.role)
    }

    @Test
    fun aLostTeamUnsharesItsVaultAndClearsTheTeam() {
        // This team is owned by a different user.
        server.account("bo").team = """{"id":3,"name":"dev","owner":"cy"}"""
        assertEquals(200, apply("bo"))
        // The host is encrypted with the mocked team vault's key id, so it counts as that vault's
        // data.
        val host = HostDBModel().apply { encryptedWith = InitMockedVaultsUseCase.MOCKED_TEAM_VAULT_KEY_ID.toInt(); address = "db.local" }
        AppDatabaseAccess.getInstance().hostDBAdapter.add(host)
        // Dropping the team on the server and syncing again clears encryptedWith on that host,
        // removes team_id and resets the pending action.
        server.account("bo").team = null
        assertEquals(200, apply("bo"))
        assertNull(AppDatabaseAccess.getInstance().hostDBAdapter.getItemByLocalId(host.idInDatabase).encryptedWith)
        assertFalse(prefs.contains("team_id"))
        assertNull(pending.pendingAction.value)
    }

    @Test
    fun v5WithoutVaultKeyIs401AndRefusedProSyncIs0() {
        server.account("di").encryptionSchema = "v5"
        // A v5 schema with no vault key makes the sync return 401, and the stored schema is not
        // switched from v3.
        assertEquals(401, apply("di"))
        assertEquals("v3", prefs.getString("feature_toggle_encryption_schema", "v3"))
        server.account("ed").proMode = true
        // While isSyncAllowed is false, a pro account's sync returns 0 and pro mode stays off;
        // once it is allowed, the sync gives 200, turns pro mode on and calls requestFirstSync.
        allowed = false
        assertEquals(0, apply("ed"))
        assertFalse(storage.isProModeActive())
        allowed = true
        assertEquals(200, apply("ed"))
        assertTrue(storage.isProModeActive())
        assertTrue(prefs.getBoolean("first_sync_requested", false))
    }
}
