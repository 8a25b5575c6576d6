/*
 * Key-value access for readers that watch a flag: the preferences themselves, and a boolean key as
 * LiveData that follows each change of it.
 */
package app.helpers

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

class KeyValueRepository(val sharedPreferences: SharedPreferences) {

    fun observe(key: String, defaultValue: Boolean): LiveData<Boolean> =
        PreferenceLiveData(sharedPreferences, key) { it.getBoolean(key, defaultValue) }
}
