/*
 * One SSH-ID passkey offered for a connection: its key pair, how it is unlocked, whether it is an
 * SSH-ID key, and its status in the attempt (changed in place as the user skips or retries it).
 */
package com.server.auditor.ssh.client.sshid

import com.valmenex.torsano.libtermius.SshAuthKeyPair

class SshIdAuthData(
    val sshAuthKeyPair: SshAuthKeyPair,
    val keyPairType: KeyPairType,
    val isSshId: Boolean,
    var keyPairStatus: KeyPairStatus
)
