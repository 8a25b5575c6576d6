/*
 * The encrypted key-value store: byte values sealed with AES-GCM under a key from the key
 * provider, kept in their own preferences file under hex-encoded names. Names given as plain text
 * are hex-encoded first; names given already encoded are used as they are.
 */
package app.security.storage

import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class EncryptedKeyValueStorage(
    private val preferences: SharedPreferences,
    private val secretKey: SecretKey
) {

    /** The stored value, or defaultValue when the name is absent or its value cannot be opened. */
    fun getBytes(key: String, defaultValue: ByteArray?): ByteArray? {
        val sealed = preferences.getString(key, null) ?: return defaultValue
        return try {
            open(Base64.decode(sealed, Base64.NO_WRAP))
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun getBytes(key: String): ByteArray? = getBytes(key, null)

    fun putBytes(key: String, value: ByteArray) {
        preferences.edit().putString(key, Base64.encodeToString(seal(value), Base64.NO_WRAP)).apply()
    }

    fun getBytesForPlainKey(plainKey: String): ByteArray? = getBytes(toHex(plainKey))

    fun putBytesForPlainKey(plainKey: String, value: ByteArray) = putBytes(toHex(plainKey), value)

    fun removeForPlainKey(plainKey: String) = remove(toHex(plainKey))

    fun contains(key: String): Boolean = preferences.contains(key)

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    private fun seal(value: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(TAG_BITS, iv))
        return iv + cipher.doFinal(value)
    }

    private fun open(sealed: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_BITS, sealed, 0, IV_SIZE))
        return cipher.doFinal(sealed, IV_SIZE, sealed.size - IV_SIZE)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128

        @JvmStatic
        fun toHex(plainKey: String): String =
            plainKey.toByteArray().joinToString("") { "%02X".format(it) }
    }
}
