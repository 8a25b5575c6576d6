/*
 * A host chain: the SSH config it belongs to and the ids of the hosts it goes through.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class ChainHostsDBModel extends SyncableModel {

    public static final String TABLE = "chain_hosts";

    @Column("ssh_config_id")
    private Long sshConfigId;
    @Column("chaining_hosts")
    private String chainigHosts = "";

    public ChainHostsDBModel() {
    }

    public ChainHostsDBModel(Long sshConfigId, String chainigHosts) {
        this.sshConfigId = sshConfigId;
        this.chainigHosts = chainigHosts;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }
}
