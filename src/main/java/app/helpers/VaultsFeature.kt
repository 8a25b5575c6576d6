/*
 * Whether the account has vaults: they come with a signed-in, synced account; moving and copying
 * rows between vaults takes the right to edit shared entities.
 */
package app.helpers

import com.server.auditor.ssh.client.app.TermiusStorage

object VaultsFeature {
    fun isEnabled(): Boolean = TermiusStorage.getInstance().isSyncEnabled()

    fun canEdit(): Boolean = TermiusStorage.getInstance().hasSharingAccess()
}
