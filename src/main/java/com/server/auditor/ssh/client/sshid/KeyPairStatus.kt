/*
 * Where an SSH-ID key stands in a connection attempt: ready to try, skipped by the user, or failed.
 */
package com.server.auditor.ssh.client.sshid

enum class KeyPairStatus {
    READY_TO_USE,
    SKIPPED,
    FAILED
}
