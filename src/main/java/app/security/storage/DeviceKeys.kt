/*
 * The device key store and the secret key of the encrypted storage. Android's key store is used
 * where the platform offers it; where it offers none (a host without it), a plain stand-in keeps
 * a random AES key in a private preferences file and an empty in-memory key store.
 */
package app.security.storage

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object DeviceKeys {

    private const val ANDROID_KEY_STORE = "AndroidKeyStore"
    private const val STORAGE_KEY_ALIAS = "encrypted_storage_key"

    @JvmStatic
    fun openKeyStore(): KeyStore = try {
        KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
    } catch (e: Exception) {
        KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
    }

    @JvmStatic
    fun storageKey(context: Context, keyStore: KeyStore): SecretKey {
        if (keyStore.type == ANDROID_KEY_STORE) {
            (keyStore.getKey(STORAGE_KEY_ALIAS, null) as? SecretKey)?.let { return it }
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).apply {
                init(
                    KeyGenParameterSpec.Builder(
                        STORAGE_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build()
                )
            }.generateKey()
        }
        val preferences = context.getSharedPreferences("device_key_standin", Context.MODE_PRIVATE)
        preferences.getString(STORAGE_KEY_ALIAS, null)?.let {
            return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES")
        }
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        preferences.edit().putString(STORAGE_KEY_ALIAS, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).commit()
        return key
    }
}
