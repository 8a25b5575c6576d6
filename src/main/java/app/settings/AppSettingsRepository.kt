/*
 * The app's settings, kept in the insensitive key-value store.
 */
package app.settings

import app.di.KeyValueRepository

class AppSettingsRepository(
    private val keyValueRepository: KeyValueRepository
)
