/*
 * The starting values of the team vault setup flow: no hosts chosen beforehand.
 */
package launchers

object SetupTeamVaultDefaults {
    fun emptySelection(): Set<Long> = emptySet()
}
