/*
 * A snippet package row.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId;
import com.server.auditor.ssh.client.database.Column;

public class SnippetPackageDBModel extends SyncableModel {

    public static final String TABLE = "package";

    @Column("label")
    private String label;

    public SnippetPackageDBModel() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Besides the label, it sets the inherited shared flag and vault key; through setVaultKeyId a
     * personal key leaves encryptedWith null, and any other key stores its id cast to an int.
     */
    public SnippetPackageDBModel(String label, boolean shared, VaultKeyId vaultKeyId) {
        this.label = label;
        setShared(shared);
        setVaultKeyId(vaultKeyId);
    }
}
