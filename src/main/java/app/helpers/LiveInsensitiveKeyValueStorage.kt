/*
 * The insensitive key-value store's values as LiveData that follows each change of the key.
 */
package app.helpers

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

class LiveInsensitiveKeyValueStorage(private val sharedPreferences: SharedPreferences) {

    fun getIntLiveData(key: String, defaultValue: Int): LiveData<Int?> =
        PreferenceLiveData(sharedPreferences, key) { it.getInt(key, defaultValue) }
}
