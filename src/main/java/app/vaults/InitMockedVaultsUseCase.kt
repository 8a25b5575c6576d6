/*
 * Sets up the placeholder vaults a team member sees before the vaults are synced.
 */
package app.vaults

class InitMockedVaultsUseCase
