/*
 * The kinds of SSH key the app knows, with the name shown for each.
 */
package keys

enum class KeyType(val displayName: String) {
    HardwareKey("Hardware key"),
    FidoKey("FIDO key"),
    Rsa("RSA"),
    Ecdsa("ECDSA"),
    Ed25519("ED25519")
}
