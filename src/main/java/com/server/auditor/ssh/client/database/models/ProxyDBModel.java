/*
 * A proxy row: type, host and port, and the identity it signs in with.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class ProxyDBModel extends SyncableModel {

    public static final String TABLE = "proxy";

    @Column("type")
    private String type;
    @Column("host")
    private String host;
    @Column("port")
    private Integer port;
    @Column("identity_id")
    private Long identityId;

    public ProxyDBModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }

    public ProxyDBModel(String type, String host, Integer port, Long identityId) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identityId = identityId;
    }
}
