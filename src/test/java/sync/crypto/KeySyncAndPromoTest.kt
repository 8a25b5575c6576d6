/*
 * The quick-import promo e-mail and the key-sync calls against the sync server stand-in: what
 * they send is kept and read back; throttling, refused keys and network errors give their results.
 */
package sync.crypto

import app.di.ServiceLocator
import app.sync.QuickImportPromoRepository
import app.sync.QuickImportPromoRepository.PromoResult
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

/**
 * Runs the quick-import promo repository and KeySyncClient against a local SyncServer, started
 * fresh before each test and closed after it. SyncRestApiClientFactory.baseUrl is a shared setting
 * that is pointed at that server first, so every client built later in the test talks to it. The
 * tests read the server's account state back to confirm what was sent, and close the server or log
 * out a key to reach the error results.
 */
@RunWith(RobolectricTestRunner::class)
class KeySyncAndPromoTest {

    private lateinit var server: SyncServer
    /**
     * Each user gets an API key "key-" plus the user name, so users do not share credentials.
     */
    private fun client(user: String) = KeySyncClient().apply { apiKey = ApiKey(user, "key-$user") }

    @Before
    fun start() {
        server = SyncServer(0)
        SyncRestApiClientFactory.baseUrl = server.url()
    }

    @After
    fun stop() = server.close()

    @Test
    fun promoIsSentOnceAMinuteThenThrottled() = runBlocking {
        val promo = QuickImportPromoRepository(SyncRestApiClientFactory(ServiceLocator.defaultJson) { ApiKey("ann", "k") })
        assertSame(PromoResult.Success, promo.sendQuickImportPromo())
        // A second send within the minute is throttled, reporting a wait of 1 to 60 seconds, and
        // the server counts only one e-mail.
        val throttled = promo.sendQuickImportPromo() as PromoResult.ThrottlingError
        assertTrue(throttled.seconds in 1..60)
        assertEquals(1, server.account("ann").promoEmails)
        // A factory whose key provider returns null gives UnknownError rather than a network
        // error.
        assertSame(PromoResult.UnknownError, QuickImportPromoRepository(SyncRestApiClientFactory(ServiceLocator.defaultJson) { null }).sendQuickImportPromo())
        // Closing the server makes the same repository report NetworkError.
        server.close()
        assertSame(PromoResult.NetworkError, promo.sendQuickImportPromo())
    }

    @Test
    fun keySetsAreStoredAndReadBack() = runBlocking {
        val keys = client("kim")
        // Before any set is posted, the server answers 404. Posting answers 201, and the set read
        // back equals the one sent.
        assertEquals(404, keys.requestPersonalKeySet().code)
        val set = EncryptedPersonalKeySet("priv", "personal", "pub")
        assertEquals(201, keys.postPersonalKeySet(set).code)
        assertEquals(set, (keys.requestPersonalKeySet() as SuccessApiResponse).body)
        assertEquals(201, keys.postTeamEncryptionKey(NewEncryptedEncryptionKey("team")).code)
        assertEquals(NewEncryptedEncryptionKey("team"), (keys.requestTeamEncryptionKey() as SuccessApiResponse).body)
        assertEquals("kim", keys.fetchBulkAccount().account?.email)
    }

    @Test
    fun aLoggedOutKeyIsUnauthorized() = runBlocking {
        val keys = client("lee")
        // Logs out through a separate client built with the same API key, which makes that key
        // unusable for kim's client as well.
        runBlocking { ServiceLocator.syncApiFactory.createCustomApiKeyApiClient(keys.apiKey).logout() }
        // The two calls fail differently: the key request returns an ErrorApiResponse, while
        // fetchBulkAccount throws UnauthorizedException.
        assertTrue(keys.requestTeamEncryptionKey() is ErrorApiResponse)
        assertTrue(runCatching { keys.fetchBulkAccount() }.exceptionOrNull() is UnauthorizedException)
    }
}
