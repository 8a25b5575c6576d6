/*
 * The base of the upload adapters: a local change meant for the server. A new or edited row is
 * written with the "changed" status and a deleted one with the "deleted" status, which the next
 * sync uploads; a row never uploaded is simply removed. A null item does nothing.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapter;
import com.server.auditor.ssh.client.database.models.SyncableModel;

public abstract class ApiAdapter<M extends SyncableModel> {

    private final DbAdapter<M> dbAdapter;

    protected ApiAdapter(DbAdapter<M> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /** Writes a new row to upload; returns its local id, or -1 for a null item. */
    public long postItem(M item) {
        if (item == null) return -1;
        item.setStatus(SyncableModel.STATUS_CHANGED);
        return dbAdapter.add(item);
    }

    public void putItem(M item) {
        if (item == null) return;
        item.setStatus(SyncableModel.STATUS_CHANGED);
        dbAdapter.editByLocalId(item.getIdInDatabase(), item);
    }

    public void deleteItem(M item) {
        if (item == null) return;
        if (item.getIdOnServer() == -1) {
            dbAdapter.removeItemByLocalId(item.getIdInDatabase());
        } else {
            item.setStatus(SyncableModel.STATUS_DELETED);
            dbAdapter.editByLocalId(item.getIdInDatabase(), item);
        }
    }
}
