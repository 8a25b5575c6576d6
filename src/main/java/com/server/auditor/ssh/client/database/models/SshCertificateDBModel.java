/*
 * An SSH certificate row (its material), tied to the SSH key it certifies.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class SshCertificateDBModel extends SyncableModel {

    public static final String TABLE = "certificate";

    /**
     * keyId is stored in the ssh_key_id column and is a nullable Long.
     */
    @Column("ssh_key_id")
    private Long keyId;
    @Column("certificate")
    private String material;

    public SshCertificateDBModel() {
    }

    /**
     * Material comes before the key id, and the shared flag is set too; the vault key is not, so
     * getVaultKeyId reports the personal vault until setVaultKeyId is called.
     */
    public SshCertificateDBModel(String material, Long keyId, boolean shared) {
        this.material = material;
        this.keyId = keyId;
        setShared(shared);
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }
}
