/*
 * LiveData over one preferences key: it reads the value when it becomes active and again each time
 * that key changes, until it has no active observer.
 */
package app.helpers

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

internal class PreferenceLiveData<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val read: (SharedPreferences) -> T
) : LiveData<T>() {

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
        if (changedKey == key || changedKey == null) postValue(read(prefs))
    }

    override fun onActive() {
        value = read(preferences)
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
