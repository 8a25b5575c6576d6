/*
 * Feature toggles of an account: the name of the encryption schema its vaults use.
 */
package account

data class FeatureTogglesResponse(
    val encryptionSchema: String
)
