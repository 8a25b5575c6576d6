/*
 * A link between a Telnet config and the identity it signs in with.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * Both ids are primitive longs, so a link built with the no-argument constructor reads 0 for each
 * until set, never null.
 */
public class TelnetConfigIdentityDBModel extends SyncableModel {

    public static final String TABLE = "telnet_config_identity";

    @Column("telnet_config_id")
    private long telnetConfigId;
    @Column("identity_id")
    private long identityId;

    public TelnetConfigIdentityDBModel() {
    }

    /**
     * Telnet config id comes first, identity id second; both are long, so swapped arguments still
     * compile. The inherited shared flag is left false.
     */
    public TelnetConfigIdentityDBModel(long telnetConfigId, long identityId) {
        this.telnetConfigId = telnetConfigId;
        this.identityId = identityId;
    }

    public long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(long identityId) {
        this.identityId = identityId;
    }
}
