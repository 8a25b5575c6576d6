/*
 * The team's encryption key, sealed to this member, as the server keeps it.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewEncryptedEncryptionKey(@SerialName("encrypted_encryption_key") val encryptedEncryptionKey: String)
