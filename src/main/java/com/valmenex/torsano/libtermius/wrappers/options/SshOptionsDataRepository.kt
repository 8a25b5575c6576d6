/*
 * Holds the mutable connection state for one SSH login: target and origin address and port,
 * username, password and passphrase. It also holds two credential lists, software passkeys and
 * hardware FIDO keys, and each entry carries a status. The init methods fill the lists once, and
 * status updates then mark entries failed or skipped. The count, filter and failure queries read
 * those statuses. The key material getters fall back to the first passkey in the list.
 */
package com.valmenex.torsano.libtermius.wrappers.options

import com.valmenex.torsano.libtermius.wrappers.WebAuthnAuth
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.sshid.HardwareSshIdKeyData
import com.server.auditor.ssh.client.sshid.KeyPairStatus
import com.server.auditor.ssh.client.sshid.KeyPairType
import com.server.auditor.ssh.client.sshid.SshIdAuthData
import passkeys.DeviceBoundPasskey

internal class SshOptionsDataRepository {
    var hostAddress: String = ""
        private set

    /**
     * Defaults to the standard SSH port until updatePort is called.
     */
    var port: Int = 22
        private set

    var originHostAddress: String? = null
        private set

    var originPort: String? = null
        private set

    var username: String = ""

    /**
     * Never null, because setPassword stores an empty string for null.
     */
    private var passwordValue: String = ""
    private var passphraseValue: String = ""

    var selectedSshKey: SshKeyDBModel? = null
    var isWebAuthnKey: Boolean = false
        private set
    var isSshIdHardwareMode: Boolean = false
        private set
    private var webAuthnAuth: WebAuthnAuth? = null
    private val passkeysList: MutableList<SshIdAuthData> = mutableListOf()
    private val sshIdFidoKeysData: MutableList<HardwareSshIdKeyData> = mutableListOf()
    var hostId: Long? = null
        private set

    fun setHostId(hostId: Long) {
        this.hostId = hostId
    }

    fun setIsWebAuthnKey(isWebAuthnKey: Boolean) {
        this.isWebAuthnKey = isWebAuthnKey
    }

    fun setIsSshIdHardwareMode(isSshIdHardwareMode: Boolean) {
        this.isSshIdHardwareMode = isSshIdHardwareMode
    }

    fun setPassphrase(value: String) {
        passphraseValue = value
    }

    fun setPassword(value: String?) {
        passwordValue = value ?: ""
    }

    fun updateHostAddress(value: String) {
        hostAddress = value
    }

    fun updateOriginHostAddress(value: String?) {
        originHostAddress = value
    }

    fun updatePort(value: Int) {
        port = value
    }

    fun updateOriginPort(value: String?) {
        originPort = value
    }

    fun updateWebAuthnKey(value: WebAuthnAuth) {
        this.webAuthnAuth = value
    }

    fun getWebAuthnKey() = this.webAuthnAuth

    fun hasSshIdBiometricPasskey(): Boolean = passkeysList
        .firstOrNull { it.keyPairType == KeyPairType.BIOMETRIC }
        .let { it != null }

    /**
     * True if any passkey is flagged as SSH ID, or if any hardware key was loaded at all, whatever
     * its status.
     */
    fun isConnectionViaSshId(): Boolean {
        if (passkeysList.isNotEmpty()) {
            passkeysList.forEach {
                if (it.isSshId) {
                    return true
                }
            }
        }

        if (sshIdFidoKeysData.isNotEmpty()) {
            return true
        }
        return false
    }

    /**
     * Together with countOfNotFailedPasskeys this always adds up to the size of the passkey list.
     */
    val countOfFailedPasskeys: Int
        get() {
            val failedAuthData = passkeysList.filter {
                it.keyPairStatus == KeyPairStatus.FAILED
            }
            return failedAuthData.size
        }

    val countOfNotFailedPasskeys: Int
        get() {
            val authDataReadyToConnect = passkeysList.filter {
                it.keyPairStatus != KeyPairStatus.FAILED
            }
            return authDataReadyToConnect.size
        }

    /**
     * Only fills an empty list, so the first non-empty call wins and later calls are ignored;
     * passing an empty list leaves the list open for a later call.
     */
    fun initPasskeysList(value: List<SshIdAuthData>) {
        if (passkeysList.isEmpty()) {
            passkeysList.addAll(value)
        }
    }

    fun initSshIdFidoPasskeysList(value: List<HardwareSshIdKeyData>) {
        if (sshIdFidoKeysData.isEmpty()) {
            sshIdFidoKeysData.addAll(value)
        }
    }

    /**
     * Updates only the first entry with this public key; an unknown key changes nothing.
     */
    fun updatePasskeyStatus(publicKey: String, status: KeyPairStatus) {
        val currentData = passkeysList.find { it.sshAuthKeyPair.publicKey == publicKey }
        currentData?.keyPairStatus = status
    }

    // Without biometric passkeys this counts as failed
    fun isSshIdBiometricFailed(): Boolean {
        val biometricPasskeys = passkeysList
            .filter { it.keyPairType == KeyPairType.BIOMETRIC }
        if (biometricPasskeys.isEmpty()) {
            return true
        }
        // Otherwise true when any biometric passkey is FAILED; for example, two biometric entries
        // with one FAILED give true.
        return biometricPasskeys
            .firstOrNull { it.keyPairStatus == KeyPairStatus.FAILED }
            .let { it != null }
    }

    /**
     * Returns the backing list itself, so callers see later status changes.
     */
    fun getPasskeysData(): List<SshIdAuthData> = passkeysList

    val fidoPasskeysData: MutableList<HardwareSshIdKeyData>
        get() = sshIdFidoKeysData

    fun markHardwareKeyAsFailed(authKeyId: Long) {
        sshIdFidoKeysData.find { it.id == authKeyId }?.status = KeyPairStatus.FAILED
    }

    /**
     * With isAuthenticationService, only biometric READY_TO_USE entries pass; otherwise any
     * READY_TO_USE entry does. For example, one ready biometric key plus one ready key of another
     * type give one passkey in the first case and two in the second.
     */
    fun getDeviceBoundPasskeysReadyToConnect(isAuthenticationService: Boolean): List<DeviceBoundPasskey> {
        val passkeysReadyToConnect = if (isAuthenticationService) {
            passkeysList.filter {
                (it.keyPairStatus == KeyPairStatus.READY_TO_USE) && (it.keyPairType == KeyPairType.BIOMETRIC)
            }
        } else {
            passkeysList.filter {
                (it.keyPairStatus == KeyPairStatus.READY_TO_USE)
            }
        }
        return passkeysReadyToConnect.map {
            DeviceBoundPasskey(it.sshAuthKeyPair, it.keyPairType)
        }
    }

    /**
     * Sets every hardware key to SKIPPED, including ones already FAILED.
     */
    fun markAllSshIdFidoPasskeysAsSkipped() {
        sshIdFidoKeysData.forEach {
            it.status = KeyPairStatus.SKIPPED
        }
    }

    val privateKey: String
        get() = passkeysList.firstOrNull()?.sshAuthKeyPair?.privateKey ?: ""

    /**
     * An explicitly set passphrase wins; the first passkey's passphrase applies only when the set
     * value is empty.
     */
    val passphrase: String
        get() = passphraseValue.ifEmpty { passkeysList.firstOrNull()?.sshAuthKeyPair?.passphrase ?: "" }

    val publicKey: String
        get() = passkeysList.firstOrNull()?.sshAuthKeyPair?.publicKey ?: ""

    val password: String
        get() = passwordValue
}
