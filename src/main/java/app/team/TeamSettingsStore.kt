/*
 * The team's settings, kept in the insensitive key-value store.
 */
package app.team

import app.di.KeyValueRepository

class TeamSettingsStore(
    private val keyValueRepository: KeyValueRepository
)
