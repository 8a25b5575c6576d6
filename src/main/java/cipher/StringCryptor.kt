/*
 * A cryptor of text fields: encrypts and decrypts strings under one key, named by its key id.
 */
package cipher

import crypto.CryptorListener

interface StringCryptor {
    fun setListener(listener: CryptorListener?)
    fun encryptString(plainText: String): String?
    fun decryptString(encryptedText: String?): String?
    fun getKeyId(): Long?
    fun dispose()
}
