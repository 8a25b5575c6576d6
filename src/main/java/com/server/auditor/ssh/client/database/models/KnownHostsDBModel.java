/*
 * A known host row: host name and its public key.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * All sync bookkeeping comes from SyncableModel: a new instance starts with status changed and
 * server id -1, and it equals another only when both are this class and share one nonzero local
 * id.
 */
public class KnownHostsDBModel extends SyncableModel {

    public static final String TABLE = "known_hosts";

    @Column("hostname")
    private String hostname;
    @Column("public_key")
    private String publicKey;

    public KnownHostsDBModel() {
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
