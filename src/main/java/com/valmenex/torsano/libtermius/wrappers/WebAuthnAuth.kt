/*
 * A security key chosen for a connection's WebAuthn (FIDO) sign-in: its public key line, key
 * handle and the relying-party application it was made for.
 */
package com.valmenex.torsano.libtermius.wrappers

class WebAuthnAuth(val publicKey: String, val keyHandle: ByteArray, val application: String)
