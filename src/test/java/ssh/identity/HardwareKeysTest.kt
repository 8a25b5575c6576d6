/*
 * Hardware keys found in the key store and removed with their rows (certificates, identity
 * links, hidden identities) marked for upload.
 */
package ssh.identity

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.test.core.app.ApplicationProvider
import app.di.AppDatabaseAccess
import app.security.storage.DeviceKeys
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import java.security.KeyStore
import javax.crypto.KeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/**
 * Checks two hardware-key paths against a Robolectric key store and the app database:
 * HardwareKeyRemover removing one alias with every row that depends on it, and HardwareKeyFinder
 * choosing which key store aliases to list. The removal test seeds a key store entry, an SSH key
 * row that points at it through biometricAlias, a certificate, a visible and a hidden identity,
 * and a config link to the hidden identity. It then checks each of them after a single removal
 * call. Both the tests and the classes under test use the one keyStore field, so entries written
 * by addKeyEntry are the ones those classes see.
 */
@RunWith(RobolectricTestRunner::class)
class HardwareKeysTest {

    private val access = AppDatabaseAccess.getInstance()
    private val keyStore = DeviceKeys.openKeyStore()

    private fun addKeyEntry(alias: String) {
        // Every entry is a plain AES secret key stored with an empty password. In the finder test
        // both entries are therefore made the same way, and only the alias tells "hw_a" apart from
        // "soft".
        val key = KeyGenerator.getInstance("AES").generateKey()
        keyStore.setEntry(alias, KeyStore.SecretKeyEntry(key), KeyStore.PasswordProtection(CharArray(0)))
    }

    @Test
    fun removingAHardwareKeyCleansItsRowsAndTheKeyStore() {
        addKeyEntry("hw_1")
        // The key has a server id, and the test expects its row kept with STATUS_DELETED rather
        // than removed.
        val key = SshKeyDBModel().apply { label = "yubi"; biometricAlias = "hw_1"; idOnServer = 3 }
        access.sshKeyDBAdapter.add(key)
        // key.idInDatabase is read only after the key row is added, so the certificate and
        // identities reference the stored key.
        val cert = SshCertificateDBModel().apply { keyId = key.idInDatabase }
        access.sshCertificateDBAdapter.add(cert)
        val visible = IdentityDBModel().apply { title = "v"; biometricKeyId = key.idInDatabase }
        // The two identities end differently: the visible one keeps its row and only loses
        // biometricKeyId, while the hidden one is deleted.
        val hidden = IdentityDBModel().apply { isVisible = false; biometricKeyId = key.idInDatabase }
        listOf(visible, hidden).forEach { access.identityDBAdapter.add(it) }
        // The link points at the hidden identity, so it is expected to go with that identity.
        val link = SshConfigIdentityDBModel(1, hidden.idInDatabase)
        access.sshConfigIdentityDBAdapter.add(link)

        // Each table is passed with both its DB adapter and its API adapter, in key, certificate,
        // identity and config-link order.
        HardwareKeyRemover(
            keyStore, access.sshKeyDBAdapter, access.sshKeyApiAdapter, access.sshCertificateDBAdapter,
            access.identityDBAdapter, access.identityApiAdapter, access.sshConfigIdentityDBAdapter,
            access.sshConfigIdentityApiAdapter
        ).removeHardwareKey("hw_1")

        assertNull(access.sshCertificateDBAdapter.getItemByLocalId(cert.idInDatabase))
        assertNull(access.identityDBAdapter.getItemByLocalId(visible.idInDatabase).biometricKeyId)
        assertNull(access.identityDBAdapter.getItemByLocalId(hidden.idInDatabase))
        assertNull(access.sshConfigIdentityDBAdapter.getItemByLocalId(link.idInDatabase))
        assertEquals(SyncableModel.STATUS_DELETED, access.sshKeyDBAdapter.getItemByLocalId(key.idInDatabase).status)
        // The alias must also be gone from the key store, not only from the database rows.
        assertFalse(keyStore.containsAlias("hw_1"))
    }

    @Test
    fun withoutStrongBiometricsEveryHardwareAliasIsListed() {
        addKeyEntry("hw_a")
        addKeyEntry("soft")
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Turns off authentication on the framework biometric service before the androidx
        // BiometricManager is built from the same context.
        Shadow.extract<ShadowBiometricManager>(
            context.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        ).setCanAuthenticate(false)
        val manager = BiometricManager.from(context)
        assertEquals(listOf("hw_a"), HardwareKeyFinder(manager, keyStore).listHardwareKeyAliases())
    }
}
