/*
 * Encrypts and decrypts strings through a CryptoSystemWrapper, carrying ciphertext as Base64 text.
 * Decryption accepts only payloads that begin with a fixed two-byte version prefix and turns every
 * failure into null.
 */
package sync.crypto

import android.text.TextUtils
import android.util.Base64
import cipher.StringCryptor
import crypto.CryptorListener

class CryptoMessenger(cryptoWrapper: CryptoSystemWrapper,
                      lazyCryptor: LazyAes256Cryptor?) : BaseCryptoMessenger(cryptoWrapper, lazyCryptor), StringCryptor {

    /**
     * Intentionally empty: listeners are ignored.
     */
    override fun setListener(listener: CryptorListener?) {}

    /**
     * Text is encoded as UTF-8; null comes back when the wrapper fails to encrypt.
     */
    override fun encryptString(plainText: String): String? {
        return cryptoWrapper.encrypt(plainText.toByteArray())?.let { cipher ->
            return Base64.encodeToString(cipher, Base64.DEFAULT)
        }
    }

    override fun decryptString(encryptedText: String?): String? {
        // Null or empty input is returned unchanged without decryption.
        if (!TextUtils.isEmpty(encryptedText)) {
            try {
                val data = Base64.decode(encryptedText, Base64.DEFAULT)
                if (isVersionedPayload(data)) {
                    val message = cryptoWrapper.decrypt(data)
                    return message?.let { String(message) }
                }
                // Thrown only to reach the catch below; together with invalid Base64, which also
                // raises IllegalArgumentException, it yields null.
                throw IllegalArgumentException("cannot decrypt message; unknown version sequence")
            } catch (ignored: NullPointerException) {
                return null
            } catch (ignored: IllegalArgumentException) {
                return null
            }
        }
        return encryptedText
    }

    /**
     * Needs more than two bytes starting 0x04 0x01: a three-byte payload 04 01 7F passes, while 04
     * 01 alone fails.
     */
    private fun isVersionedPayload(data: ByteArray) = data.size > 2 &&
            data[0] == 0x04.toByte() && data[1] == 0x01.toByte()

    override fun getKeyId(): Long? = cryptoWrapper.keyId

    fun getInitErrorCode(): Int = cryptoWrapper.initErrorCode
    override fun dispose() {
        cryptoWrapper.dispose()
    }

    companion object
}
