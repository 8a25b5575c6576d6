/*
 * Holds a user's encrypted private and personal keys together with the public key, all as strings.
 */
package account

data class GrpcEncryptedPersonalKeySet(
    val encryptedPrivateKey: String,
    val encryptedPersonalKey: String,
    val publicKey: String,
)
