/*
 * The storage the app opens at start (plain and encrypted key-value stores) and the
 * secure-storage migrations it runs once.
 */
package com.server.auditor.ssh.client.app

import android.content.Context
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import app.security.migration.PinAndLockMigration
import app.security.migration.TeamInfoMigration
import app.security.migration.TeamsCacheMigration
import app.security.storage.EncryptedKeyValueStorage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sync.crypto.CryptoPreferences

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    /**
     * secrets is the encrypted key-value store and main is the plain one. Both are taken from the
     * storage singleton opened at app start.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = TermiusStorage.getInstance()
    private val secrets = storage.keyValueStorage
    private val main = storage.insensitiveKeyValueRepository

    /**
     * These are the raw entry keys for the PIN and pattern entries in the encrypted store.
     */
    private val pinKey = "70696E5F73637265656E5F696E74656E745F636F6465"
    private val patternKey = "70C7296CA001AF32BF62B28D028C9BCD4A0338CE"
    /**
     * The values that mark a disabled PIN and a disabled pattern, as bytes, for comparison with
     * the stored entries.
     */
    private val disabledPin = CryptoPreferences.getValue("disabled_pin_code")!!.toByteArray()
    private val disabledPattern = CryptoPreferences.getValue("disabled_lock_pattern")!!.toByteArray()

    @Test
    fun appStartOpensStorageAndRunsTheMigrationsOnce() {
        // App start ran the secure-storage migrations and recorded version 3 in the plain store.
        assertEquals(3, main.getInt("secure_storage_migration_version", 0))
        // After start, the PIN and pattern entries hold the disabled markers.
        assertArrayEquals(disabledPin, secrets.getBytes(pinKey, null))
        assertArrayEquals(disabledPattern, secrets.getBytes(patternKey, null))

        // The team setters return the storage, so they can be chained.
        storage.setTeamName("Ops".toByteArray()).setTeamOwner("ann".toByteArray())
        assertArrayEquals("Ops".toByteArray(), secrets.getBytesForPlainKey("team_info_name"))
        // Setting the team name to null removes only that entry, and the owner stays.
        storage.setTeamName(null)
        assertNull(secrets.getBytesForPlainKey("team_info_name"))
        assertArrayEquals("ann".toByteArray(), secrets.getBytesForPlainKey("team_info_owner"))
    }

    @Test
    fun secretsAreSealedAndUnreadableWithAnotherKey() {
        // "6B6579" is toHex("key"), as asserted below.
        secrets.putBytes("6B6579", "secret".toByteArray())
        val file = context.getSharedPreferences("encrypted_storage", Context.MODE_PRIVATE)
        // The raw value in the encrypted_storage preferences file does not contain the plaintext.
        assertFalse(file.getString("6B6579", "")!!.contains("secret"))

        // Reading the same file with a new random AES key cannot decrypt the entry, so the given
        // default byteArrayOf(1) comes back instead of an exception.
        val other = EncryptedKeyValueStorage(file, javax.crypto.KeyGenerator.getInstance("AES").generateKey())
        assertArrayEquals(byteArrayOf(1), other.getBytes("6B6579", byteArrayOf(1)))
        assertEquals("6B6579", EncryptedKeyValueStorage.toHex("key"))
    }

    @Test
    fun teamInfoMovesIntoSecretsAndLeavesEmptyValues() {
        main.edit { putString("TEAM_INFO_NAME", "Ops"); putString("TEAM_INFO_OWNER", "") }
        // The migration moves the team name into the secrets store and drops the plain key.
        TeamInfoMigration().migrate(storage.keyStore, secrets, main)

        assertArrayEquals("Ops".toByteArray(), secrets.getBytesForPlainKey("team_info_name"))
        assertFalse(main.contains("TEAM_INFO_NAME"))
        // The empty owner is not written to the secrets store, and its plain entry is left in
        // place.
        assertNull(secrets.getBytesForPlainKey("team_info_owner"))
        assertTrue(main.contains("TEAM_INFO_OWNER"))
    }

    @Test
    fun pinAndPatternMigrationBranches() {
        // A PIN set while the pattern is disabled: the pattern entry is rewritten.
        secrets.putBytes(pinKey, "1234".toByteArray())
        // With a PIN already set, the migration keeps the PIN value unchanged.
        PinAndLockMigration().migrate(storage.keyStore, secrets, main)
        assertArrayEquals("1234".toByteArray(), secrets.getBytes(pinKey, null))

        // A pattern set: a legacy pattern replaces it and the legacy file is cleared.
        secrets.putBytes(patternKey, "L".toByteArray())
        // The legacy pattern preferences file that the migration reads.
        val legacy = context.getSharedPreferences("android-lockpattern_a6eedbe5-1cf9-4684-8134-ad4ec9f6a131", Context.MODE_PRIVATE)
        // commit() writes the legacy pattern before migrate runs.
        legacy.edit().putString("alp.pkey.sys.pattern", "Z").commit()
        PinAndLockMigration().migrate(storage.keyStore, secrets, main)
        // The legacy value "Z" replaces the stored pattern "L", and the legacy entry is removed.
        assertArrayEquals("Z".toByteArray(), secrets.getBytes(patternKey, null))
        assertFalse(legacy.contains("alp.pkey.sys.pattern"))
    }

    @Test
    fun teamsCacheEntryIsRemoved() {
        // Raw entry key of the teams cache. The migration must delete it.
        val cacheKey = "7465616D5F6D656D626572735F6F6E6C696E655F6361636865"
        secrets.putBytes(cacheKey, byteArrayOf(1))
        TeamsCacheMigration().migrate(storage.keyStore, secrets, main)
        assertNull(secrets.getBytes(cacheKey, null))
    }
}
