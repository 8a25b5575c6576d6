/*
 * How an SSH-ID passkey is unlocked: with the device's biometrics or without them.
 */
package com.server.auditor.ssh.client.sshid

enum class KeyPairType {
    BIOMETRIC,
    NON_BIOMETRIC
}
