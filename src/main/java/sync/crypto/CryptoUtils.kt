/*
 * Decodes the Base64 text that encoded secrets travel in; invalid text gives null.
 */
package sync.crypto

import android.util.Base64

object CryptoUtils {
    fun decode(encoded: String): ByteArray? = try {
        Base64.decode(encoded, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        null
    }
}
