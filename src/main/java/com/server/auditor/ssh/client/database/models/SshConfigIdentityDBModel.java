/*
 * A link between an SSH config and the identity it signs in with.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * Both ids are primitive longs, so a link from the no-argument constructor reads 0 for each side
 * rather than null.
 */
public class SshConfigIdentityDBModel extends SyncableModel {

    public static final String TABLE = "ssh_config_identity";

    @Column("ssh_config_id")
    private long sshConfigId;
    @Column("identity_id")
    private long identityId;

    public SshConfigIdentityDBModel() {
    }

    /**
     * SSH config id comes first, identity id second; since both are long, swapped arguments still
     * compile. Shared stays false and status changed.
     */
    public SshConfigIdentityDBModel(long sshConfigId, long identityId) {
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
