/*
 * The sync jobs over the app's storage: the password key derivation, the change-password
 * payload collected from the database and encrypted by a crypto session, server update times
 * applied onto local rows, the REST client signing with the stored API key, and the analytics
 * wrappers.
 */
package app.sync2

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import app.di.AppDatabaseAccess
import app.helpers.DateHelper
import app.sync.EncryptionMigrationAnalytics
import cipher.StringCryptor
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters as C
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.HostChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SnippetChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.utils.analytics.Avo
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import crypto.CryptorListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sync.crypto.AnnotationCryptor
import sync.crypto.CryptoSession
import sync.crypto.PasswordKeyDeriver
import syncserver.SyncServer
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

@RunWith(RobolectricTestRunner::class)
class SyncStorageJobsTest {

    private val db = AppDatabaseAccess.init(ApplicationProvider.getApplicationContext())

    @Test
    fun passwordKeysArePbkdf2OfTheDecodedSalt() {
        val salt = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        val b64 = Base64.encodeToString(salt, Base64.DEFAULT)
        val deriver = PasswordKeyDeriver()
        val key = deriver.deriveEncryptionKey("pässword".toByteArray(), b64)
        val expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec("pässword".toCharArray(), salt, 10_000, 256)).encoded
        assertArrayEquals(expected, key.encoded)
        assertEquals("AES", key.algorithm)
        assertFalse(key.encoded.contentEquals(deriver.deriveHmacKey("pässword".toByteArray(), Base64.encodeToString(ByteArray(8), 0)).encoded))
        assertTrue(runCatching { deriver.deriveHmacKey("p".toByteArray(), "%%%") }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun changePasswordPayloadHoldsServerRowsEncrypted() = runBlocking {
        val config = SshRemoteConfigDBModel().apply { charset = "UTF-8"; idOnServer = 31 }
        db.sshConfigDBAdapter.add(config)
        db.hostDBAdapter.add(HostDBModel().apply { title = "web"; address = "10.0.0.5"; idOnServer = 7; sshConfigId = config.idInDatabase })
        db.hostDBAdapter.add(HostDBModel().apply { title = "local only" })
        db.snippetDBAdapter.add(SnippetDBModel().apply { title = "ls"; expression = "ls -la"; idOnServer = 9 })
        db.snippetDBAdapter.add(SnippetDBModel().apply { title = "team"; expression = "x"; idOnServer = 10; setShared(true) })
        var closed = false
        val rot13 = object : StringCryptor {
            override fun setListener(listener: CryptorListener?) {}
            override fun encryptString(plainText: String) = "enc:" + plainText.reversed()
            override fun decryptString(encryptedText: String?) = encryptedText
            override fun getKeyId(): Long? = null
            override fun dispose() { closed = true }
        }
        val collector = ChangePasswordCollector(
            C.SshKeyConverter(), C.IdentityConverter(), C.HostConverter(), C.RuleConverter(), C.GroupConverter(),
            C.TagConverter(), C.SnippetConverter(), C.KnownHostConverter(), C.ProxyConverter(),
            C.SshCertificateConverter(), C.PackageConverter(),
            db.sshKeyDBAdapter, db.identityDBAdapter, db.hostDBAdapter, db.pfRulesDBAdapter, db.groupDBAdapter,
            db.tagDBAdapter, db.snippetDBAdapter, db.knownHostsDBAdapter, db.proxyDBAdapter, db.sshConfigDBAdapter,
            db.sshCertificateDBAdapter, db.snippetPackageDBAdapter
        ) { CryptoSession(AnnotationCryptor(rot13)) }

        val payload = collector.collectAll()
        assertTrue(closed)
        assertEquals(listOf(7L, 9L), payload.map { it.id })
        val host = payload[0] as HostChangePasswordModel
        assertEquals("enc:bew", host.label)
        assertEquals("enc:5.0.0.01", host.address)
        assertEquals(31L, host.sshConfig!!.id)
        assertEquals("enc:8-FTU", host.sshConfig!!.charset)
        assertEquals("enc:al- sl", (payload[1] as SnippetChangePasswordModel).script)
    }

    @Test
    fun bulkUpdateTimesLandOnMatchingRowsOnly() = runBlocking {
        val host = HostDBModel().apply { title = "db"; idOnServer = 42 }
        db.hostDBAdapter.add(host)
        val applier = BulkSyncApplier(
            db.groupDBAdapter, db.sshConfigDBAdapter, db.telnetConfigDBAdapter, db.hostDBAdapter, db.identityDBAdapter,
            db.pfRulesDBAdapter, db.tagDBAdapter, db.tagHostDBAdapter, db.snippetHostDBAdapter, db.proxyDBAdapter,
            db.snippetDBAdapter, db.knownHostsDBAdapter, db.chainHostsDBAdapter, db.sshKeyDBAdapter,
            db.sshCertificateDBAdapter, db.snippetPackageDBAdapter, Dispatchers.IO
        )
        applier.applyBulkData(BulkModelFullData(hosts = listOf(HostFullData(42, "2026-12-16T10:00:00"), HostFullData(99, "x"))))
        assertEquals("2026-12-16T10:00:00", db.hostDBAdapter.getItemByLocalId(host.idInDatabase).updatedAtTime)
        assertEquals("db", db.hostDBAdapter.getItemByLocalId(host.idInDatabase).title)
        assertNull(db.hostDBAdapter.getItemByRemoteId(99))
    }

    @Test
    fun restClientSignsWithTheStoredApiKey() = runBlocking {
        val server = SyncServer(0)
        try {
            SyncRestApiClientFactory.baseUrl = server.url()
            val factory = SyncRestApiClientFactory(Json)
            assertNull(factory.createAuthenticatedRestApiClient())
            TermiusStorage.getInstance().setApiKey(ApiKey("bob", "k1"))
            val saved = SettingsSaver(factory, Dispatchers.IO).putSettings(AppSettings(mapOf("font" to "mono")))
            assertEquals(SettingsSaver.PutResult.Success(204), saved)
            assertEquals(AppSettings(mapOf("font" to "mono")),
                (SettingsFetcher(SyncRestApiClientFactory(Json) { ApiKey("bob", "k1") }, Dispatchers.IO).fetchSettings()
                    as SettingsFetcher.FetchResult.Success).settings)
        } finally {
            TermiusStorage.getInstance().setApiKey(null)
            server.close()
        }
    }

    @Test
    fun migrationWizardStepsAreTracked() {
        val avo = AvoAnalytics.getInstance()
        val before = avo.events.size
        EncryptionMigrationAnalytics(avo).apply { trackSuccessStep(); trackAutoMigrationNo() }
        assertEquals(
            listOf(
                AvoAnalytics.Event("Encryption Migration Wizard Step", mapOf("step" to Avo.EncryptionMigrationWizardStep.SUCCESS)),
                AvoAnalytics.Event("Auto Migration", mapOf("auto" to Avo.Auto.NO))
            ),
            avo.events.drop(before)
        )
    }
    @Test
    fun apiKeyIsSavedToBothStoresAndReadFromTheEncryptedOne() {
        val storage = TermiusStorage.getInstance()
        val store = ApiKeyStore(storage.keyValueStorage, storage)
        store.saveApiKey(ApiKey("bob", "k1"))
        assertEquals(ApiKey("bob", "k1"), store.getApiKey())
        assertEquals(ApiKey("bob", "k1"), storage.getApiKey())
        storage.setApiKey(null)
        assertTrue(runCatching { store.getApiKey() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun rootedDeviceGetsOneCriticalMessage() {
        val time = 1_700_000_000_000L
        val rooted = RootedDeviceWarningProvider({ true }, { time }).buildRootedWarning()
        assertEquals("critical", rooted.dotType)
        assertEquals(listOf("torsano-message://rooted"), rooted.inAppMessages.map { it.action })
        assertEquals(DateHelper.parseSqlDate(DateHelper.convertDateToSQL(java.util.Date(time))),
            rooted.inAppMessages.single().createdAt)
        val clean = RootedDeviceWarningProvider({ false }, { time }).buildRootedWarning()
        assertEquals("", clean.dotType)
        assertTrue(clean.inAppMessages.isEmpty())
    }
}
