/*
 * A hardware (FIDO) SSH-ID key offered for a connection: its id, public key, label and status.
 */
package com.server.auditor.ssh.client.sshid

class HardwareSshIdKeyData(
    val id: Long,
    val publicKey: String,
    val label: String,
    var status: KeyPairStatus
)
