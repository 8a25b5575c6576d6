/*
 * The SSH side of a connection: user, port, the host-chain session it runs through and whether it
 * runs over mosh.
 */
package com.server.auditor.ssh.client.models.properties;

public class SshProperties {

    private String user;
    private Integer port;
    private Integer hostChainSessionId;
    private boolean useMosh;

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
    /** The id of the shared jump-host session this connection goes through, or null. */
    public Integer getHostChainSessionId() { return hostChainSessionId; }
    public void setHostChainSessionId(Integer hostChainSessionId) { this.hostChainSessionId = hostChainSessionId; }
    public boolean isUseMosh() { return useMosh; }
    public void setUseMosh(boolean useMosh) { this.useMosh = useMosh; }
}
