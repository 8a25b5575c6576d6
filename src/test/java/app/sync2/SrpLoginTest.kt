/*
 * The login crypto. The SRP salt comes from the sync server stand-in; SrpClientSession then
 * runs SRP-6a against a Nimbus server session holding the verifier the client made at sign-up.
 */
package app.sync2

import android.util.Base64
import com.nimbusds.srp6.SRP6CryptoParams
import com.nimbusds.srp6.SRP6Exception
import com.nimbusds.srp6.SRP6ServerSession
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class SrpLoginTest {

    /**
     * configure takes the password as Base64 bytes without line breaks.
     */
    private fun encoded(password: String) = Base64.encode(password.toByteArray(), Base64.NO_WRAP)

    /**
     * Every session is configured with the identifier, the encoded password and the salt, and
     * configure must return true.
     */
    private fun session(identifier: String, password: String, salt: ByteArray) =
        SrpClientSession().apply { assertTrue(configure(identifier, encoded(password), salt)) }

    @Test
    fun saltFromTheServerAndAFullLogin() {
        // use closes the server when the block ends; only the fetched salt is carried out of it.
        val salt = SyncServer(0).use { server ->
            SyncRestApiClientFactory.baseUrl = server.url()
            val factory = SyncRestApiClientFactory(Json) { ApiKey("ann@example.org", "k") }
            // The cast fails if the fetch returns any result other than SrpSaltSuccess.
            val result = SrpSaltRepository(factory, Dispatchers.IO, Json).fetchSrpSaltBlocking()
                as SrpSaltRepository.SrpSaltResult.SrpSaltSuccess
            assertEquals("ann@example.org", result.identifier)
            assertArrayEquals(server.account("ann@example.org").salt, result.salt)
            result.salt
        }
        // The verifier comes from a separate session, in the role of the sign-up client, and is
        // parsed from hex.
        val verifier = BigInteger(session("ann@example.org", "secret", salt).generateVerifier(), 16)

        val client = session("ann@example.org", "secret", salt)
        // The server uses a 2048-bit group with SHA-256; the client and server exchange values as
        // hex strings.
        val server = SRP6ServerSession(SRP6CryptoParams.getInstance(2048, "SHA-256"))
        // step1 takes the salt as a positive BigInteger along with the verifier and returns the
        // server public value B.
        val b = server.step1("ann@example.org", BigInteger(1, salt), verifier)
        assertTrue(client.agreeServerPublicValue(b.toString(16)))
        // step2 checks the client public value A and the proof M1, and returns the server proof
        // M2.
        val m2 = server.step2(BigInteger(client.publicValue, 16), BigInteger(client.generateProof(), 16))
        assertTrue(client.validateServerProof(m2.toString(16)))
        // After a successful exchange, the salted secret key is 32 bytes long.
        assertEquals(32, client.getSaltedSecretKey(salt).size)
        // An M2 changed by one fails validation.
        assertFalse(client.validateServerProof(m2.add(BigInteger.ONE).toString(16)))
    }

    @Test
    fun aWrongPasswordFailsTheServerCheck() {
        val salt = ByteArray(16) { it.toByte() }
        val verifier = BigInteger(session("bo", "right", salt).generateVerifier(), 16)
        val client = session("bo", "wrong", salt)
        val server = SRP6ServerSession(SRP6CryptoParams.getInstance(2048, "SHA-256"))
        // Agreeing on B still succeeds with the wrong password; the mismatch only shows when step2
        // checks the proof, which throws SRP6Exception.
        assertTrue(client.agreeServerPublicValue(server.step1("bo", BigInteger(1, salt), verifier).toString(16)))
        val refused = runCatching {
            server.step2(BigInteger(client.publicValue, 16), BigInteger(client.generateProof(), 16))
        }.exceptionOrNull()
        assertTrue(refused is SRP6Exception)
    }

    @Test
    fun aFailedConfigureKeepsTheErrorAndNoSession() {
        val client = SrpClientSession()
        // An empty salt makes configure fail; the session then keeps a non-zero error code and a
        // message, has an empty public value, refuses any B and returns an empty key.
        assertFalse(client.configure("bo", encoded("pw"), ByteArray(0)))
        assertNotEquals(0, client.lastErrorCode)
        assertTrue(client.lastErrorMessage.isNotEmpty())
        assertEquals("", client.publicValue)
        assertFalse(client.agreeServerPublicValue("05"))
        assertEquals(0, client.getSaltedSecretKey(byteArrayOf(1)).size)
    }
}
