/*
 * The base of every synced row: its local id, its id on the server (-1 until uploaded), its sync
 * status (synced, changed and waiting for upload, or deleted and waiting for upload), whether it
 * lives in a shared vault, and the server's update time. Two models are equal when they are of
 * one class and have one local id.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId;
import com.server.auditor.ssh.client.database.Column;

public abstract class SyncableModel {

    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_CHANGED = 1;
    public static final int STATUS_DELETED = 2;

    @Column("_id")
    private long idInDatabase;
    @Column("id_on_server")
    private long idOnServer = -1;
    @Column("status")
    private int status = STATUS_CHANGED;
    @Column("is_shared")
    private boolean shared;
    @Column("updated_at")
    private String updatedAtTime;
    @Column("encrypted_with")
    private Integer encryptedWith;

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean getShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public Integer getEncryptedWith() {
        return encryptedWith;
    }

    public void setEncryptedWith(Integer encryptedWith) {
        this.encryptedWith = encryptedWith;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || other.getClass() != getClass() || idInDatabase == 0) return false;
        return ((SyncableModel) other).idInDatabase == idInDatabase;
    }

    @Override
    public int hashCode() {
        return idInDatabase == 0 ? System.identityHashCode(this) : getClass().hashCode() * 31 + Long.hashCode(idInDatabase);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + idInDatabase + ", idOnServer=" + idOnServer + ", status=" + status + ")";
    }

    /** The vault key the row is encrypted with: no key (null) is the personal vault. */
    public VaultKeyId getVaultKeyId() {
        return encryptedWith == null ? VaultKeyId.personal() : new VaultKeyId(encryptedWith);
    }

    public void setVaultKeyId(VaultKeyId vaultKeyId) {
        encryptedWith = VaultKeyId.isPersonal(vaultKeyId) ? null : (int) vaultKeyId.getId();
    }
}
