/*
 * A port-forwarding rule row: type, ports, addresses and the host it runs on.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class RuleDBModel extends SyncableModel {

    public static final String TABLE = "port_forwarding";

    @Column("type")
    private String type = "";
    @Column("host_id")
    private Long hostId;
    @Column("local_port")
    private Integer localPort;
    @Column("host")
    private String host = "";
    @Column("remote_port")
    private Integer remotePort;
    @Column("bound_address")
    private String boundAddress;
    @Column("label")
    private String label = "";

    public RuleDBModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort = remotePort;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public RuleDBModel(Long hostId, String type, String boundAddress, Integer localPort, String host,
                       Integer remotePort, String label) {
        this.hostId = hostId;
        this.type = type;
        this.boundAddress = boundAddress;
        this.localPort = localPort;
        this.host = host;
        this.remotePort = remotePort;
        this.label = label;
    }
}
