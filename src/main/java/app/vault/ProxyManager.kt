/*
 * The account's proxy settings: saved to and fetched from the server, with the team's settings
 * and the stored preferences.
 */
package app.vault

import app.di.KeyValueRepository
import app.sync2.SettingsFetcher
import app.sync2.SettingsSaver
import app.team.TeamSettingsStore
import com.server.auditor.ssh.client.app.TermiusStorage

class ProxyManager(
    private val torsanoStorage: TermiusStorage,
    private val keyValueRepository: KeyValueRepository,
    private val settingsSaver: SettingsSaver,
    private val settingsFetcher: SettingsFetcher,
    private val teamSettingsStore: TeamSettingsStore
)
