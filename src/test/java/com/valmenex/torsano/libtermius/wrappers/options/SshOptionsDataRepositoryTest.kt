/*
 * The SSH credential state of a connection attempt. A passphrase that is set is the one used
 * (it used to be dropped for the first passkey's); passkeys count as failed or not by status; and
 * only ready biometric passkeys are offered to the authentication service.
 */
package com.valmenex.torsano.libtermius.wrappers.options

import com.server.auditor.ssh.client.sshid.KeyPairStatus
import com.server.auditor.ssh.client.sshid.KeyPairType
import com.server.auditor.ssh.client.sshid.SshIdAuthData
import com.valmenex.torsano.libtermius.SshAuthKeyPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SshOptionsDataRepositoryTest {

    private fun passkey(key: String, type: KeyPairType, status: KeyPairStatus) =
        SshIdAuthData(SshAuthKeyPair(key, "private-$key", "pass-$key"), type, true, status)

    @Test
    fun passphraseAndPasskeyStates() {
        val repository = SshOptionsDataRepository()
        repository.initPasskeysList(
            listOf(
                passkey("a", KeyPairType.NON_BIOMETRIC, KeyPairStatus.READY_TO_USE),
                passkey("b", KeyPairType.BIOMETRIC, KeyPairStatus.READY_TO_USE),
            )
        )
        assertEquals("pass-a", repository.passphrase)
        repository.setPassphrase("typed")
        assertEquals("typed", repository.passphrase)

        repository.updatePasskeyStatus("b", KeyPairStatus.FAILED)
        assertEquals(1, repository.countOfFailedPasskeys)
        assertTrue(repository.isSshIdBiometricFailed())
        assertTrue(repository.getDeviceBoundPasskeysReadyToConnect(true).isEmpty())
        assertEquals(listOf("a"), repository.getDeviceBoundPasskeysReadyToConnect(false).map { it.sshAuthKeyPair.publicKey })
        assertTrue(repository.isConnectionViaSshId())
        assertFalse(SshOptionsDataRepository().isConnectionViaSshId())
    }
}
