/*
 * Lists the vaults an entity can be kept in, one choice per vault, and tells its callback which
 * vault the user picked. selectInitialVault and selectVault mark a vault without calling back.
 */
package com.server.auditor.ssh.client.widget.vaultselector

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import model.VaultRecord

class VaultSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    interface Callback {
        fun onVaultSelected(vaultKeyId: VaultKeyId)
    }

    private var vaults: List<VaultRecord> = emptyList()
    private var callback: Callback? = null

    init {
        setOnCheckedChangeListener { _, checkedId ->
            val index = indexOfChild(findViewById<View>(checkedId))
            vaults.getOrNull(index)?.let { callback?.onVaultSelected(it.keyId) }
        }
    }

    fun setup(vaults: List<VaultRecord>, callback: Callback?) {
        this.callback = null
        removeAllViews()
        this.vaults = vaults
        vaults.forEach { vault ->
            addView(RadioButton(context).apply {
                id = View.generateViewId()
                text = if (VaultKeyId.isPersonal(vault.keyId)) context.getString(R.string.vault_selector_personal)
                else context.getString(R.string.vault_selector_shared, vault.keyId.id, vault.role)
            })
        }
        this.callback = callback
    }

    fun selectInitialVault(vaultKeyId: VaultKeyId) = selectVault(vaultKeyId)

    fun selectVault(vaultKeyId: VaultKeyId) {
        val index = vaults.indexOfFirst { it.keyId == vaultKeyId }
        if (index < 0) return
        val listener = callback
        callback = null
        check(getChildAt(index).id)
        callback = listener
    }
}
