/*
 * Stand-in for the native library's SRP-6a client session, handing the arithmetic to Nimbus
 * SRP-6a: the RFC 5054 2048-bit group with SHA-256 (parameter set 1, the only one) and
 * x = H(s | H(I ":" P)). Public values and proofs travel as hex. A failed call keeps an error code
 * and message; dispose forgets the secrets.
 */
package com.valmenex.torsano.libtermius.srp

import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6CryptoParams
import com.nimbusds.srp6.SRP6Routines
import com.nimbusds.srp6.XRoutineWithUserIdentity
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

class ClientSession {

    private class Routines : SRP6Routines() {
        fun serverEvidence(digest: MessageDigest, a: BigInteger, m1: BigInteger, s: BigInteger) =
            computeServerEvidence(digest, a, m1, s)
    }

    private val routines = Routines()
    private val params: SRP6CryptoParams = SRP6CryptoParams.getInstance(2048, "SHA-256")
    private var x: BigInteger? = null
    private var a: BigInteger? = null
    private var publicA: BigInteger? = null
    private var secret: BigInteger? = null
    private var proof: BigInteger? = null
    private var errorCode = 0
    private var errorMessage = ""

    private fun digest() = params.getMessageDigestInstance()

    private fun fail(code: Int, message: String): Boolean {
        errorCode = code
        errorMessage = message
        return false
    }

    fun configure(identifier: String, password: String, salt: ByteArray, parameterSet: Int): Boolean {
        if (parameterSet != 1) return fail(1, "Unknown SRP parameter set $parameterSet")
        if (identifier.isEmpty() || salt.isEmpty()) return fail(2, "Empty identifier or salt")
        x = XRoutineWithUserIdentity().computeX(digest(), salt, identifier.toByteArray(), password.toByteArray())
        val private = routines.generatePrivateValue(params.N, SecureRandom())
        a = private
        publicA = routines.computePublicClientValue(params.N, params.g, private)
        return true
    }

    fun getLastErrorCode(): Int = errorCode

    fun getLastErrorMessage(): String = errorMessage

    fun getPublicValue(): String = publicA?.let { BigIntegerUtils.toHex(it) } ?: ""

    fun generateVerifier(): String =
        x?.let { BigIntegerUtils.toHex(routines.computeVerifier(params.N, params.g, it)) } ?: ""

    fun agreeServerPublicValue(serverPublicValue: String): Boolean {
        val x = x ?: return fail(3, "Session is not configured")
        val b = try {
            BigIntegerUtils.fromHex(serverPublicValue)
        } catch (e: NumberFormatException) {
            null
        }
        if (b == null || !routines.isValidPublicValue(params.N, b)) return fail(4, "Bad server public value")
        val k = routines.computeK(digest(), params.N, params.g)
        val u = routines.computeU(digest(), params.N, publicA, b)
        val s = routines.computeSessionKey(params.N, params.g, k, x, u, a, b)
        secret = s
        proof = routines.computeClientEvidence(digest(), publicA, b, s)
        return true
    }

    fun generateProof(): String = proof?.let { BigIntegerUtils.toHex(it) } ?: ""

    fun validateServerProof(serverProof: String): Boolean {
        val m1 = proof ?: return fail(3, "No shared secret yet")
        val expected = routines.serverEvidence(digest(), publicA!!, m1, secret!!)
        if (serverProof.lowercase() != BigIntegerUtils.toHex(expected)) return fail(5, "Server proof does not match")
        return true
    }

    /** SHA-256 of the salt followed by the shared secret; empty before the server value is agreed. */
    fun getSaltedSecretKey(salt: ByteArray): ByteArray {
        val s = secret ?: return ByteArray(0)
        return MessageDigest.getInstance("SHA-256").run {
            update(salt)
            digest(BigIntegerUtils.bigIntegerToBytes(s))
        }
    }

    fun dispose() {
        x = null
        a = null
        secret = null
        proof = null
    }
}
