/*
 * A passkey kept on this device that a connection can sign in with, and how it is unlocked.
 */
package passkeys

import com.server.auditor.ssh.client.sshid.KeyPairType
import com.valmenex.torsano.libtermius.SshAuthKeyPair

data class DeviceBoundPasskey(val sshAuthKeyPair: SshAuthKeyPair, val keyPairType: KeyPairType)
