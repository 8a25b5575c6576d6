/*
 * Stand-in for the native library's key pair: a member's public key (X.509 DER) and private key
 * (PKCS#8 DER), as the member crypto system takes them.
 */
package com.valmenex.torsano.libtermius.crypto

class KeyPair(val publicKey: ByteArray, val privateKey: ByteArray)
