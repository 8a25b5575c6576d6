/*
 * An SSH certificate row, tied to the SSH key it certifies.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class SshCertificateDBModel extends SyncableModel {

    public static final String TABLE = "certificate";

    @Column("ssh_key_id")
    private Long sshKeyId;
    @Column("certificate")
    private String certificate;

    public SshCertificateDBModel() {
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public SshCertificateDBModel(String certificate, Long sshKeyId, boolean shared) {
        this.certificate = certificate;
        this.sshKeyId = sshKeyId;
        setShared(shared);
    }

    public String getMaterial() {
        return certificate;
    }

    public Long getKeyId() {
        return sshKeyId;
    }

    public void setKeyId(Long keyId) {
        this.sshKeyId = keyId;
    }
}
