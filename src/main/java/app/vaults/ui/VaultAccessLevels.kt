/*
 * Maps the vaults feature flags to an access string: "Invisible" when disabled, "ReadOnly" without
 * edit rights, otherwise "FullAccess".
 */
package app.vaults.ui

import app.helpers.VaultsFeature

abstract class VaultAccessLevels {
    companion object {
        fun getAccessLevel(): String = when {
            !VaultsFeature.isEnabled() -> "Invisible"
            !isWritable() -> "ReadOnly"
            else -> "FullAccess"
        }

        private fun isWritable(): Boolean = VaultsFeature.canEdit()
    }
}
