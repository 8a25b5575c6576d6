/*
 * The data crypto round trips: the AES-256/HMAC cipher behind LazyAes256Cryptor (JNCryptor,
 * RNCryptor v3 format with the given salts), the member crypto system behind CryptoMessenger, the
 * crypto session that encrypts marked model fields, the cryptor holders, and CipherProcessor.
 */
package sync.crypto

import app.crypto.CryptoSystem
import cipher.StringCryptor
import com.server.auditor.ssh.client.synchronization.CryptoErrorCollector
import crypto.CryptorListener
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

    /**
     * Builds a 32-byte AES key whose bytes count up from fill: key(0) holds 0..31 and key(7) holds
     * 7..38, so each fill gives a different key.
     */
    private fun key(fill: Int) = SecretKeySpec(ByteArray(32) { (it + fill).toByte() }, "AES")

    @Test
    fun aesHmacRoundTripKeepsTheSaltsAndRejectsTampering() {
        val salt = ByteArray(8) { 1 }
        val hmacSalt = ByteArray(8) { 2 }
        val cryptor = LazyAes256Cryptor(key(0), key(7), salt, hmacSalt, AesHmacCipher.Factory())
        val cipher = cryptor.encrypt("host password".toByteArray())!!
        // In the RNCryptor v3 layout the first byte is the version, the second is options, and the
        // 8-byte encryption salt and 8-byte HMAC salt follow, which is why bytes 2 to 17 are
        // compared.
        assertEquals(3, cipher[0].toInt())
        assertArrayEquals(salt + hmacSalt, cipher.copyOfRange(2, 18))
        assertEquals("host password", String(cryptor.decrypt(cipher)!!))

        // The final 32 bytes are the HMAC, so size - 40 falls inside the ciphertext. For the
        // 13-byte "host password": 2 + 16 salts + 16 IV + 16 padded block + 32 HMAC = 82 bytes,
        // and index 42 lies in the block at 34..49. Changing it must make the HMAC check fail.
        cipher[cipher.size - 40] = (cipher[cipher.size - 40] + 1).toByte()
        assertTrue(runCatching { cryptor.decrypt(cipher) }.exceptionOrNull() is CryptorException)
    }

    @Test
    fun memberMessengerRoundTripAndBadInput() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val vaultKey = ByteArray(32) { 9 }
        // Seals a 32-byte vault key with RSA-OAEP using the SHA-256 parameters, as the member
        // crypto system expects.
        val sealed = Cipher.getInstance("RSA/ECB/OAEPPadding").run {
            init(Cipher.ENCRYPT_MODE, pair.public, CryptoSystemForMember.OAEP_SHA256)
            doFinal(vaultKey)
        }
        val messenger = CryptoMessenger(CryptoSystemWrapper(pair.public.encoded, pair.private.encoded, sealed, 5L), null)
        val text = messenger.encryptString("ssh-rsa AAAA")!!
        assertEquals("ssh-rsa AAAA", messenger.decryptString(text))
        assertEquals(0, messenger.getInitErrorCode())
        assertEquals(5L, messenger.getKeyId())
        // An empty string passes through decryption as empty, while Base64 text that this
        // messenger did not produce decrypts to null.
        assertEquals("", messenger.decryptString(""))
        assertNull(messenger.decryptString("bm90IG91cnM="))

        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().private.encoded
        // A private key that does not match cannot unseal the vault key. Encryption then yields
        // null, and the init error is KEY_UNUSABLE, while a null public key gives -1.
        val wrong = CryptoMessenger(CryptoSystemWrapper(pair.public.encoded, otherKey, sealed), null)
        assertNull(wrong.encryptString("x"))
        assertEquals(CryptoSystemForMember.KEY_UNUSABLE, wrong.getInitErrorCode())
        assertEquals(-1, CryptoMessenger(CryptoSystemWrapper(null, otherKey, sealed), null).getInitErrorCode())
    }

    /**
     * This cryptor returns null for every operation and only runs onDispose on dispose, so tests
     * can force encryption failures and record closes.
     */
    private fun nullCryptor(onDispose: () -> Unit) = object : StringCryptor {
        override fun setListener(listener: CryptorListener?) {}
        override fun encryptString(plainText: String): String? = null
        override fun decryptString(encryptedText: String?): String? = null
        override fun getKeyId(): Long? = null
        override fun dispose() = onDispose()
    }

    private class SnippetModel(@Encrypted var script: String?, var label: String)

    private fun memberMessenger(): CryptoMessenger {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val sealed = Cipher.getInstance("RSA/ECB/OAEPPadding").run {
            init(Cipher.ENCRYPT_MODE, pair.public, CryptoSystemForMember.OAEP_SHA256)
            doFinal(ByteArray(32) { 4 })
        }
        return CryptoMessenger(CryptoSystemWrapper(pair.public.encoded, pair.private.encoded, sealed), null)
    }

    @Test
    fun cryptoSessionEncryptsTheMarkedFieldsOnly() {
        val messenger = memberMessenger()
        val model = SnippetModel("ls -la", "list")
        // The model is changed in place: script now holds ciphertext that the same messenger
        // decrypts back. use closes the session after the write.
        CryptoSession(AnnotationCryptor(messenger)).use { it.writeModel(model, SnippetModel::class.java) }
        assertEquals("list", model.label)
        assertEquals("ls -la", messenger.decryptString(model.script))

        val failing = AnnotationCryptor(nullCryptor { })
        // With no error collector set, a field that fails to encrypt throws IllegalStateException.
        // Once a collector is set, the field name goes to the collector instead of throwing.
        assertTrue(runCatching { failing.encryptFields(SnippetModel("a", "b"), SnippetModel::class.java) }.exceptionOrNull() is IllegalStateException)
        val missed = mutableListOf<String>()
        failing.setErrorCollector(object : CryptoErrorCollector {
            override fun onCryptoError(model: Any, field: String) { missed += field }
        })
        failing.encryptFields(SnippetModel("a", "b"), SnippetModel::class.java)
        assertEquals(listOf("script"), missed)
    }

    @Test
    fun cryptorHoldersCloseEveryCryptor() {
        val closed = mutableListOf<String>()
        fun cryptor(name: String, fails: Boolean = false) = AnnotationCryptor(nullCryptor {
            closed += name
            if (fails) throw IllegalStateException(name)
        })
        // The team cryptors are keyed by id, so a null id or an unknown id 3 yields no cryptor.
        val team = TeamCryptors(null, hashMapOf(1L to cryptor("t1"), 2L to cryptor("t2")))
        assertNull(team.getCryptor(null))
        assertNull(team.getCryptor(3L))
        val both = AnnotationCryptors(cryptor("remote", fails = true), team)
        // The remote cryptor throws on close, yet both team cryptors are still closed afterwards,
        // and the failure still reaches the caller.
        assertTrue(runCatching { both.close() }.isFailure)
        assertEquals(listOf("remote", "t1", "t2"), closed)
    }

    @Test
    fun cipherProcessorReportsTheStatusOfEachTransform() {
        val processor = CipherProcessor(CryptoSystem.CryptoSystemFactory())
        // Data sealed with key(3) opens only with key(3). With key(4) the transform returns an
        // empty array and sets lastStatus to 1 instead of throwing.
        val data = VersionedCipher.seal(key(3), "legacy".toByteArray())
        assertEquals("legacy", String(processor.transform(key(3).encoded, data)))
        assertEquals(0, processor.lastStatus)
        assertEquals(0, processor.transform(key(4).encoded, data).size)
        assertEquals(1, processor.lastStatus)
    }
}
