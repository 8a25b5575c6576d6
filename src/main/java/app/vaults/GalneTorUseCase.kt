/*
 * The vault sync's step over the vaults repository (server and local sides).
 */
package app.vaults

class GalneTorUseCase(private val galneTorRepository: GalneTorRepository)
