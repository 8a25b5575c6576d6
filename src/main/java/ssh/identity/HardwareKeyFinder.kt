/*
 * Scans the whole KeyStore on each call. It checks strong-biometric availability once, up front,
 * and filters aliases by prefix before loading any entry, so non-matching keys are never read.
 */
package ssh.identity

import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.biometric.BiometricManager
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.Signature

/**
 * Lists aliases of hardware keys ("hw_" prefix) in Android's KeyStore that cannot be used:
 * all of them when strong biometrics are unavailable, otherwise those whose private key
 * can no longer be initialized for signing.
 */
class HardwareKeyFinder(
    private val biometricManager: BiometricManager,
    private val keyStore: KeyStore,
) {
    companion object

    fun listHardwareKeyAliases(): List<String> {
        val canUseStrongBiometrics = biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        ) == BiometricManager.BIOMETRIC_SUCCESS
        val hwKeys = mutableListOf<String>()

        val entries = keyStore.aliases()
        while (entries.hasMoreElements()) {
            val alias = entries.nextElement()
            if (!alias.startsWith("hw_")) continue

            // Without strong biometrics, every "hw_" alias is reported without its entry being
            // loaded.
            if (!canUseStrongBiometrics) {
                hwKeys += alias
                continue
            }

            // Loaded with no protection parameter; aliases whose entry is not a private key entry
            // are skipped and never reported.
            val entry = keyStore.getEntry(alias, null)
            if (entry !is KeyStore.PrivateKeyEntry) continue

            // A key that can be initialised for signing is treated as usable and left out.
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, and both
            // catches report the alias; any other exception propagates to the caller.
            try {
                Signature.getInstance("SHA256withECDSA").initSign(entry.privateKey)
            } catch (e: KeyPermanentlyInvalidatedException) {
                hwKeys += alias
            } catch (e: InvalidKeyException) {
                hwKeys += alias
            }
        }

        return hwKeys
    }
}
