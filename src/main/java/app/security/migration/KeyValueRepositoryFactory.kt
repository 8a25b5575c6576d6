/*
 * Builds a KeyValueRepository by wrapping the default shared preferences of the application
 * context in SharedPreferencesKeyValueRepository.
 */
package app.security.migration

import android.content.Context
import android.preference.PreferenceManager
import app.di.KeyValueRepository
import app.di.SharedPreferencesKeyValueRepository

class KeyValueRepositoryFactory {
    fun createRepository(context: Context): KeyValueRepository =
        PreferenceManager.getDefaultSharedPreferences(context)
            .let(::SharedPreferencesKeyValueRepository)
}
