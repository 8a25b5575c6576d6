/*
 * Removes a hardware-backed SSH key by its keystore alias. It finds the matching undeleted key
 * record, deletes its certificates, detaches it from identities, deletes the key through the API
 * adapter and finally deletes the keystore entry. Each identity that loses the key is saved again
 * or, when hidden and holding no credentials, deleted together with its config usages. The
 * keystore entry is deleted even when no database record matches.
 */
package ssh.identity

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter
import java.security.KeyStore
import java.security.KeyStoreException
import app.logging.ErrorLogger

class HardwareKeyRemover(
    private val keyStore: KeyStore,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val sshKeyApiAdapter: SshKeyApiAdapter,
    private val sshCertificateDBAdapter: SshCertificateDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val identityApiAdapter: IdentityApiAdapter,
    private val configIdentityDBAdapter: SshConfigIdentityDBAdapter,
    private val configIdentityApiAdapter: SshConfigIdentityApiAdapter
) {

    fun removeHardwareKey(hwAlias: String) {
        // Only the first undeleted key with this alias is handled; any further matches stay as
        // they are.
        val keyModel =
            sshKeyDBAdapter.itemListWhichNotDeleted.firstOrNull { it.biometricAlias == hwAlias }

        if (keyModel != null) {
            // Certificates tied to the key are removed by local id through the database adapter,
            // not the API adapter.
            for (cert in sshCertificateDBAdapter.getCertificatesBySshKeyId(keyModel.idInDatabase)) {
                sshCertificateDBAdapter.removeItemByLocalId(cert.idInDatabase)
            }

            val identitiesWithKey =
                identityDBAdapter.itemListWhichNotDeleted.mapNotNull {
                    it.takeIf { identity ->
                        identity.biometricKeyId == keyModel.idInDatabase
                    }
                }

            for (identity in identitiesWithKey) {
                // The link is cleared before any branch runs, so every identity saved below no
                // longer points at the key.
                identity.biometricKeyId = null
                // Hidden identities are kept only while they still hold credentials.
                when {
                    identity.isVisible -> identityApiAdapter.putItem(identity)
                    identity.username.isNotEmpty() || identity.password.isNotEmpty() -> identityApiAdapter.putItem(
                        identity
                    )

                    else -> {
                        val identityUsages =
                            configIdentityDBAdapter.listItemsByIdentityId(identity.idInDatabase)
                        // Config usages are deleted first, then the identity they refer to.
                        for (usage in identityUsages) {
                            configIdentityApiAdapter.deleteItem(usage)
                        }

                        identityApiAdapter.deleteItem(identity)
                    }
                }
            }

            sshKeyApiAdapter.deleteItem(keyModel)
        }

        try {
            // Runs whether or not a key record was found.
            keyStore.deleteEntry(hwAlias)
        } catch (e: KeyStoreException) {
            // A keystore failure is only reported and not rethrown, so the database and API
            // changes above stay in place.
            ErrorLogger.report(e)
        }
    }
}
