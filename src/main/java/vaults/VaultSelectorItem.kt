/*
 * The entries of the vault selector: all vaults, one vault (a promo entry carries the vault id),
 * the create-new and business promo entries, and entries that are hidden or disabled.
 */
package vaults

enum class VaultsPromoType { SyncPersonal, InviteTeam, Default, Shared }

sealed class VaultSelectorItem {
    object All : VaultSelectorItem()
    data class Promo(val promoType: VaultsPromoType, val vaultId: Long, val title: String = "") : VaultSelectorItem()
    object CreateNew : VaultSelectorItem()
    object BusinessPromo : VaultSelectorItem()
    object Hidden : VaultSelectorItem()
    object Disabled : VaultSelectorItem()
}
