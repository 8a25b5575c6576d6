/*
 * The account's personal key set as the server keeps it: the encrypted private and personal keys
 * and the public key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EncryptedPersonalKeySet(
    @SerialName("encrypted_private_key") val encryptedPrivateKey: String,
    @SerialName("encrypted_personal_key") val encryptedPersonalKey: String,
    @SerialName("public_key") val publicKey: String
)
