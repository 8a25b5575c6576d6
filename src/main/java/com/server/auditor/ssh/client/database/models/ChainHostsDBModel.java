/*
 * A host chain: the host reached and the comma-separated ids of the hosts it goes through.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class ChainHostsDBModel extends SyncableModel {

    public static final String TABLE = "chain_hosts";

    @Column("host_id")
    private Long hostId;
    @Column("chaining_hosts")
    private String chainigHosts = "";

    public ChainHostsDBModel() {
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Long hostId, String chainigHosts) {
        this.hostId = hostId;
        this.chainigHosts = chainigHosts;
    }
}
