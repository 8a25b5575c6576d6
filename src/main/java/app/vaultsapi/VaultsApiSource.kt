/*
 * The vaults the sync server holds for the account and its team, read with the team's settings.
 */
package app.vaultsapi

import app.team.TeamSettingsStore

class VaultsApiSource(private val teamSettingsStore: TeamSettingsStore)
