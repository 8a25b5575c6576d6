/*
 * Copies the three key strings of a credentials personal key set into GrpcEncryptedPersonalKeySet,
 * field for field, with no decoding or decryption.
 */
package account

import unnamed.CredentialsOuterClass.PersonalKeySet

fun PersonalKeySet.toEncryptedPersonalKeySet() =
    GrpcEncryptedPersonalKeySet(
        encryptedPrivateKey = encryptedPrivateKey,
        encryptedPersonalKey = encryptedPersonalKey,
        publicKey = publicKey,
    )
