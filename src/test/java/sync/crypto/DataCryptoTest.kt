/*
 * H4: the data crypto round trips: the AES-256/HMAC cipher behind LazyAes256Cryptor (JNCryptor,
 * RNCryptor v3 format with the given salts), the member crypto system behind CryptoMessenger,
 * and CipherProcessor.
 */
package sync.crypto

import app.crypto.CryptoSystem
import app.sync2.CipherProcessor
import crypto.AesHmacCipher
import cryptosystem.CryptoSystemForMember
import cryptosystem.VersionedCipher
import java.security.KeyPairGenerator
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.cryptonode.jncryptor.CryptorException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataCryptoTest {

    private fun key(fill: Int) = SecretKeySpec(ByteArray(32) { (it + fill).toByte() }, "AES")

    @Test
    fun aesHmacRoundTripKeepsTheSaltsAndRejectsTampering() {
        val salt = ByteArray(8) { 1 }
        val hmacSalt = ByteArray(8) { 2 }
        val cryptor = LazyAes256Cryptor(key(0), key(7), salt, hmacSalt, AesHmacCipher.Factory())
        val cipher = cryptor.encrypt("host password".toByteArray())!!
        assertEquals(3, cipher[0].toInt())
        assertArrayEquals(salt + hmacSalt, cipher.copyOfRange(2, 18))
        assertEquals("host password", String(cryptor.decrypt(cipher)!!))

        cipher[cipher.size - 40] = (cipher[cipher.size - 40] + 1).toByte()
        assertTrue(runCatching { cryptor.decrypt(cipher) }.exceptionOrNull() is CryptorException)
    }

    @Test
    fun memberMessengerRoundTripAndBadInput() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val vaultKey = ByteArray(32) { 9 }
        val sealed = Cipher.getInstance("RSA/ECB/OAEPPadding").run {
            init(Cipher.ENCRYPT_MODE, pair.public, CryptoSystemForMember.OAEP_SHA256)
            doFinal(vaultKey)
        }
        val messenger = CryptoMessenger(CryptoSystemWrapper(pair.public.encoded, pair.private.encoded, sealed, 5L), null)
        val text = messenger.encryptString("ssh-rsa AAAA")!!
        assertEquals("ssh-rsa AAAA", messenger.decryptString(text))
        assertEquals(0, messenger.getInitErrorCode())
        assertEquals(5L, messenger.getKeyId())
        assertEquals("", messenger.decryptString(""))
        assertNull(messenger.decryptString("bm90IG91cnM="))

        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().private.encoded
        val wrong = CryptoMessenger(CryptoSystemWrapper(pair.public.encoded, otherKey, sealed), null)
        assertNull(wrong.encryptString("x"))
        assertEquals(CryptoSystemForMember.KEY_UNUSABLE, wrong.getInitErrorCode())
        assertEquals(-1, CryptoMessenger(CryptoSystemWrapper(null, otherKey, sealed), null).getInitErrorCode())
    }

    @Test
    fun cipherProcessorReportsTheStatusOfEachTransform() {
        val processor = CipherProcessor(CryptoSystem.CryptoSystemFactory())
        val data = VersionedCipher.seal(key(3), "legacy".toByteArray())
        assertEquals("legacy", String(processor.transform(key(3).encoded, data)))
        assertEquals(0, processor.lastStatus)
        assertEquals(0, processor.transform(key(4).encoded, data).size)
        assertEquals(1, processor.lastStatus)
    }
}
