/*
 * Writes models to their tables: a model without a local id is inserted and gets the new row's
 * id, one with an id is updated in place. Every write marks the row changed, waiting for upload.
 * A host with tags is linked to each of its tags not yet linked.
 */
package storage

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.adapters.DbAdapter
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

/**
 * Each write fetches its adapter from AppDatabaseAccess at call time; this object holds no state
 * of its own.
 */
object DbWriter {

    /**
     * Returns this same object, so calls made through writer behave exactly like direct calls.
     */
    val writer: DbWriter get() = this

    @Suppress("UNCHECKED_CAST")
    internal fun adapterFor(model: SyncableModel): DbAdapter<SyncableModel> {
        val db = AppDatabaseAccess.getInstance()
        val adapter: DbAdapter<*> = when (model) {
            is HostDBModel -> db.hostDBAdapter
            is GroupDBModel -> db.groupDBAdapter
            is IdentityDBModel -> db.identityDBAdapter
            is SshKeyDBModel -> db.sshKeyDBAdapter
            is SshCertificateDBModel -> db.sshCertificateDBAdapter
            is ProxyDBModel -> db.proxyDBAdapter
            is SnippetDBModel -> db.snippetDBAdapter
            is SnippetPackageDBModel -> db.snippetPackageDBAdapter
            is SnippetHostDBModel -> db.snippetHostDBAdapter
            is RuleDBModel -> db.pfRulesDBAdapter
            is ChainHostsDBModel -> db.chainHostsDBAdapter
            is KnownHostsDBModel -> db.knownHostsDBAdapter
            is TagHostDBModel -> db.tagHostDBAdapter
            is SshRemoteConfigDBModel -> db.sshConfigDBAdapter
            is TelnetRemoteConfigDBModel -> db.telnetConfigDBAdapter
            is SshConfigIdentityDBModel -> db.sshConfigIdentityDBAdapter
            is TelnetConfigIdentityDBModel -> db.telnetConfigIdentityDBAdapter
            is SharedSshConfigIdentityDBModel -> db.sharedSshConfigIdentityDBAdapter
            is SharedTelnetConfigIdentityDBModel -> db.sharedTelnetConfigIdentityDBAdapter
            else -> throw IllegalArgumentException("No table for $model")
        }
        return adapter as DbAdapter<SyncableModel>
    }

    /** Inserts or updates the model and returns its local id. */
    fun save(model: SyncableModel): Long {
        val adapter = adapterFor(model)
        // Set before the write so that the stored row itself carries STATUS_CHANGED; the caller's
        // object keeps the new status too.
        model.status = SyncableModel.STATUS_CHANGED
        // An id of 0 goes straight to add. A nonzero id is tried as an update first, and if no row
        // has that id (editByLocalId returns 0, say for id 42 whose row is gone) the model is
        // inserted instead. The returned id then depends on add writing the new row id back into
        // the model.
        if (model.idInDatabase == 0L || adapter.editByLocalId(model.idInDatabase, model) == 0) {
            adapter.add(model)
        }
        // Runs after the write, so a newly inserted host already has its real id for the link
        // rows.
        if (model is HostWithTagsModel) linkTags(model)
        return model.idInDatabase
    }

    /**
     * Both assignId and update just call save, so they also insert, mark the row changed and link
     * tags.
     */
    fun assignId(model: SyncableModel): Long = save(model)

    fun update(model: SyncableModel) {
        save(model)
    }

    private fun linkTags(host: HostWithTagsModel) {
        val adapter = AppDatabaseAccess.getInstance().tagHostDBAdapter
        // Links whose rows are marked deleted are left out of this list, so such a tag gets a
        // fresh link row. Linking only adds: tags no longer in host.tags keep their links.
        val linked = adapter.getItemListWhere("host_id = ? AND status != ?",
            host.idInDatabase.toString(), SyncableModel.STATUS_DELETED.toString()).map { it.tagId }
        host.tags.filter { it.idInDatabase !in linked }.forEach { tag ->
            adapter.add(TagHostDBModel().apply {
                tagId = tag.idInDatabase
                hostId = host.idInDatabase
                vaultKeyId = host.vaultKeyId
                isShared = host.isShared
            })
        }
    }
}

/** Marks a model deleted (status 2); the row stays until the deletion is uploaded. */
object ModelDeleter {
    fun delete(model: SyncableModel) {
        // A model that was never saved has no row to mark, so nothing happens.
        if (model.idInDatabase == 0L) return
        model.status = SyncableModel.STATUS_DELETED
        // Unlike save, a zero result here inserts nothing, so a missing row stays missing.
        DbWriter.adapterFor(model).editByLocalId(model.idInDatabase, model)
    }
}

/** The direction of a move or copy between two vaults. */
object SharingModeChecker {

    /**
     * Returns this same object, as writer does in DbWriter.
     */
    val vaultKeyDiffer: SharingModeChecker get() = this

    fun diff(source: VaultKeyId?, target: VaultKeyId?): String {
        val fromPersonal = VaultKeyId.isPersonal(source)
        val toPersonal = VaultKeyId.isPersonal(target)
        // The checks run in order: a personal source with a shared target fails the first test and
        // matches the second, giving FromPersonalToShared.
        return when {
            fromPersonal && toPersonal -> "FromPersonalToPersonal"
            fromPersonal -> "FromPersonalToShared"
            toPersonal -> "FromSharedToPersonal"
            else -> "FromSharedToShared"
        }
    }

    /**
     * These four aliases all return exactly what diff returns for the same pair.
     */
    fun getTransferType(source: VaultKeyId?, target: VaultKeyId?) = diff(source, target)
    fun getSharingTransition(source: VaultKeyId?, target: VaultKeyId?) = diff(source, target)
    fun diffDirection(source: VaultKeyId?, target: VaultKeyId?) = diff(source, target)
    fun diffKeys(source: VaultKeyId?, target: VaultKeyId?) = diff(source, target)
}
