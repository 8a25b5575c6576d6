/*
 * The vaults seen from both sides: the server's through the vaults API, this device's through
 * the local data source.
 */
package app.vaults

import app.vaultsapi.VaultsApiSource

class GalneTorRepository(
    private val vaultsApiSource: VaultsApiSource,
    private val vaultsLocalDataSource: VaultsLocalDataSource
)
