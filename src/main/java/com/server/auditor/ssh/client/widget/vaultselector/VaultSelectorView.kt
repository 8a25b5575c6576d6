/*
 * Lists the vaults an entity can be kept in as rows of the vault list (VaultContainerAdapter) and
 * tells its callback which vault the user picked. The vault the entity is in (selectInitialVault,
 * selectVault) shows as a row that cannot be picked; marking it calls nobody back.
 */
package com.server.auditor.ssh.client.widget.vaultselector

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.vaults.ui.VaultAccessState
import app.vaults.ui.VaultContainerAdapter
import app.vaults.ui.VaultItem
import callbacks.VaultActionCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import model.VaultRecord

class VaultSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs), VaultActionCallback {

    interface Callback {
        fun onVaultSelected(vaultKeyId: VaultKeyId)
    }

    private val vaultAdapter = VaultContainerAdapter(this)
    private var vaults: List<VaultRecord> = emptyList()
    private var selectedVaultKeyId: VaultKeyId? = null
    private var callback: Callback? = null

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = vaultAdapter
    }

    fun setup(vaults: List<VaultRecord>, callback: Callback?) {
        this.vaults = vaults
        this.callback = callback
        showVaults()
    }

    fun selectInitialVault(vaultKeyId: VaultKeyId) = selectVault(vaultKeyId)

    fun selectVault(vaultKeyId: VaultKeyId) {
        selectedVaultKeyId = vaultKeyId
        showVaults()
    }

    override fun onItemClick(item: VaultItem) {
        callback?.onVaultSelected(item.vault.keyId)
    }

    private fun showVaults() {
        vaultAdapter.setItems(vaults.map { vault ->
            val isPersonal = VaultKeyId.isPersonal(vault.keyId)
            val title = if (isPersonal) context.getString(R.string.vault_selector_personal)
            else context.getString(R.string.vault_selector_shared, vault.keyId.id, vault.role)
            VaultItem(title, !isPersonal, VaultAccessState.FullAccess, vault.keyId != selectedVaultKeyId, vault)
        })
    }
}
