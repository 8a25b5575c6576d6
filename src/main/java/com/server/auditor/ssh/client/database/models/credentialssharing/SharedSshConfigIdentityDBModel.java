/*
 * A shared vault's link between an SSH config and an identity.
 */
package com.server.auditor.ssh.client.database.models.credentialssharing;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import com.server.auditor.ssh.client.database.Column;

/**
 * Both ids are primitive longs, so a link from the no-argument constructor reads 0 for each, never
 * null.
 */
public class SharedSshConfigIdentityDBModel extends SyncableModel {

    public static final String TABLE = "shared_ssh_config_identity";

    @Column("ssh_config_id")
    private long sshConfigId;
    @Column("identity_id")
    private long identityId;

    public SharedSshConfigIdentityDBModel() {
    }

    /**
     * SSH config id comes first, identity id second; both are long, so swapped arguments still
     * compile. The inherited shared flag is not set here and stays false.
     */
    public SharedSshConfigIdentityDBModel(long sshConfigId, long identityId) {
        this.sshConfigId = sshConfigId;
        this.identityId = identityId;
    }

    public long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(long identityId) {
        this.identityId = identityId;
    }
}
