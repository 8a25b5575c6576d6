/*
 * One identity offered in the connection flow's key picker: its id, title, key type name, whether
 * a certificate comes with the key, and the biometric key it is bound to, if any.
 */
package identity

data class IdentityItem(
    val id: Long,
    val title: String,
    val keyType: String,
    val hasCertificate: Boolean = false,
    val biometricKey: Any? = null
)
