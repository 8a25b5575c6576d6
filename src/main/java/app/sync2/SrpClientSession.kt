/*
 * Wraps a native SRP ClientSession and holds it only after a successful configure. Every other
 * call delegates to that session, or returns an empty string, an empty array or false when none is
 * held. Errors from a failed configure are kept for reading through lastErrorCode and
 * lastErrorMessage, and dispose releases the native session.
 */
package app.sync2

import com.valmenex.torsano.libtermius.srp.ClientSession
import sync.crypto.CryptoUtils

internal class SrpClientSession {

    private var session: ClientSession? = null
    private var errorCode = 0
    private var errorMessage = ""

    val lastErrorCode: Int
        get() = errorCode

    val lastErrorMessage: String
        get() = errorMessage

    val publicValue: String
        get() = session?.getPublicValue() ?: ""

    fun configure(identifier: String, encodedPassword: ByteArray, salt: ByteArray): Boolean {
        // Clears the previous attempt's error and session first, so a failed call never leaves an
        // earlier session usable.
        errorCode = 0
        errorMessage = ""
        session = null
        val clientSession = ClientSession()
        // The password arrives encoded and is decoded before being handed to the SRP session
        val decodedPassword = CryptoUtils.decode(encodedPassword.toString(Charsets.UTF_8))!!
        val success = clientSession.configure(identifier, decodedPassword.toString(Charsets.UTF_8), salt, 1)
        if (success) {
            session = clientSession
        } else {
            // Error details are copied out before dispose, because the session is released right
            // after.
            errorCode = clientSession.getLastErrorCode()
            errorMessage = clientSession.getLastErrorMessage()
            clientSession.dispose()
        }
        return success
    }

    fun getSaltedSecretKey(salt: ByteArray): ByteArray {
        return session?.getSaltedSecretKey(salt) ?: ByteArray(0)
    }

    fun generateVerifier(): String {
        return session?.generateVerifier() ?: ""
    }

    fun agreeServerPublicValue(publicData: String): Boolean {
        return session?.agreeServerPublicValue(publicData) ?: false
    }

    fun generateProof(): String {
        return session?.generateProof() ?: ""
    }

    fun validateServerProof(serverProof: String): Boolean {
        return session?.validateServerProof(serverProof) ?: false
    }

    fun dispose() {
        session?.dispose()
        // Nulling the field makes later calls return the fallbacks and makes a second dispose do
        // nothing.
        session = null
    }
}
