/*
 * Brings the PIN and lock-pattern entries in the encrypted storage into a consistent state.
 * CryptoPreferences' disabled values mark an entry as unset. Both entries are read with the
 * disabled value as the default, then one of three branches runs: PIN set while the pattern is
 * disabled, pattern set, or neither. Each branch writes and then returns.
 */
package app.security.migration

import android.content.Context
import app.di.KeyValueRepository
import app.security.storage.EncryptedKeyValueStorage
import com.server.auditor.ssh.client.app.TermiusApplication
import java.security.KeyStore
import java.util.Arrays
import sync.crypto.CryptoPreferences

class PinAndLockMigration : MigrationStep {
    override fun migrate(
        store: KeyStore,
        encryptedKeyValueStorage: EncryptedKeyValueStorage,
        mainKeyValueRepository: KeyValueRepository
    ) {
        val disabledCodePin = CryptoPreferences.getValue("disabled_pin_code")
        val disabledPattern = CryptoPreferences.getValue("disabled_lock_pattern")
        val disabledPatternOrNull = CryptoPreferences.getValueOrNull("disabled_lock_pattern")

        // A missing entry reads back as the disabled value, so the comparisons below treat absent
        // and disabled alike. The !! throws if CryptoPreferences has no disabled PIN or pattern
        // value.
        val storedPinCode = encryptedKeyValueStorage.getBytes("70696E5F73637265656E5F696E74656E745F636F6465", disabledCodePin!!.toByteArray())
        val storedLockPattern = encryptedKeyValueStorage.getBytes("70C7296CA001AF32BF62B28D028C9BCD4A0338CE", disabledPattern!!.toByteArray())

        // Pin code is set while the lock pattern still holds the disabled value
        if (!Arrays.equals(storedPinCode, disabledCodePin.toByteArray()) && Arrays.equals(storedLockPattern, disabledPattern.toByteArray())) {
            encryptedKeyValueStorage.putBytes("70C7296CA001AF32BF62B28D028C9BCD4A0338CE", disabledPatternOrNull!!.toByteArray())
            return
        }

        // Lock pattern is set: take over a pattern stored by the legacy lock pattern preferences, then clear them
        if (!Arrays.equals(storedLockPattern, disabledPattern.toByteArray())) {
            val preferences = TermiusApplication.getAppContext()
                .getSharedPreferences("android-lockpattern_a6eedbe5-1cf9-4684-8134-ad4ec9f6a131", Context.MODE_PRIVATE)
            // Falls back to disabledPatternOrNull both when the key is missing and when the
            // preferences object is null. Only a legacy value that differs from it is copied into
            // the encrypted storage.
            val oldPassword = preferences?.getString("alp.pkey.sys.pattern", disabledPatternOrNull) ?: disabledPatternOrNull

            if (oldPassword != disabledPatternOrNull) {
                encryptedKeyValueStorage.putBytes("70C7296CA001AF32BF62B28D028C9BCD4A0338CE", oldPassword!!.toByteArray())
            }

            // The legacy preferences are cleared whether or not a pattern was copied.
            preferences.edit().clear().apply()
            return
        }

        // Otherwise reset both entries to their disabled values
        encryptedKeyValueStorage.putBytes("70696E5F73637265656E5F696E74656E745F636F6465", disabledCodePin.toByteArray())
        encryptedKeyValueStorage.putBytes("70C7296CA001AF32BF62B28D028C9BCD4A0338CE", disabledPatternOrNull!!.toByteArray())
    }
}
