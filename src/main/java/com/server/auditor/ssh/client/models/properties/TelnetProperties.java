/*
 * What a Telnet connection needs besides its address: the port.
 */
package com.server.auditor.ssh.client.models.properties;

public class TelnetProperties {

    private Integer port;

    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
}
