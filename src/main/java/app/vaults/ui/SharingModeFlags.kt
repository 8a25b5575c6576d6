/*
 * Checks whether a sharing-mode string is exactly "credentials_sharing"; null gives false.
 */
package app.vaults.ui

abstract class SharingModeFlags {
    companion object {
        fun isCredentialsSharing(value: String?): Boolean {
            return "credentials_sharing" == value
        }
    }
}
