/*
 * A team member's crypto system: opens the encryption key sealed to the member's RSA key pair
 * (RSA-OAEP, SHA-256) with the private key, then encrypts and decrypts data under it in the
 * VersionedCipher format. Each call leaves an error code: 0 on success, else one of the codes below.
 */
package cryptosystem

import com.valmenex.torsano.libtermius.crypto.KeyPair
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

class CryptoSystemForMember private constructor(private var key: SecretKey?, private var errorCode: Int) {

    fun getErrorCode(): Int = errorCode

    fun encrypt(data: ByteArray): ByteArray? = apply(ENCRYPT_FAILED) { VersionedCipher.seal(it, data) }

    fun decrypt(data: ByteArray): ByteArray? = apply(DECRYPT_FAILED) { VersionedCipher.open(it, data) }

    fun dispose() {
        key = null
        errorCode = DISPOSED
    }

    private inline fun apply(failure: Int, operation: (SecretKey) -> ByteArray): ByteArray? {
        val current = key ?: return null
        return try {
            operation(current).also { errorCode = 0 }
        } catch (e: GeneralSecurityException) {
            errorCode = failure
            null
        }
    }

    class Factory {
        fun create(keyPair: KeyPair, encryptionKey: ByteArray): CryptoSystemForMember? = try {
            val privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(keyPair.privateKey))
            val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey, OAEP_SHA256)
            CryptoSystemForMember(SecretKeySpec(cipher.doFinal(encryptionKey), "AES"), 0)
        } catch (e: GeneralSecurityException) {
            CryptoSystemForMember(null, KEY_UNUSABLE)
        }
    }

    companion object {
        const val KEY_UNUSABLE = 1
        const val ENCRYPT_FAILED = 2
        const val DECRYPT_FAILED = 3
        const val DISPOSED = 4

        @JvmField
        val OAEP_SHA256 = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
    }
}
