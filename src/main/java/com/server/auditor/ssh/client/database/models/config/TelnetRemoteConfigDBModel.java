/*
 * A Telnet config row: port and charset.
 */
package com.server.auditor.ssh.client.database.models.config;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import com.server.auditor.ssh.client.database.Column;

/**
 * Port and charset are both reference types, so each starts null and stays null until its setter
 * runs; nothing here checks the port's range.
 */
public class TelnetRemoteConfigDBModel extends SyncableModel {

    public static final String TABLE = "telnet_config";

    @Column("port")
    private Integer port;
    @Column("charset")
    private String charset;

    /**
     * Besides these two fields there are only the inherited sync fields; a new row is status
     * changed with server id -1.
     */
    public TelnetRemoteConfigDBModel() {
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
