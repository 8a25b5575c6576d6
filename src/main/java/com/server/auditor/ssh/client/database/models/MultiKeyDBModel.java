/*
 * A multi-key row: its name and the username it signs in with.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * Adds two text columns to the inherited sync fields; no constructor here sets the shared flag or
 * vault key, so a new row is unshared and reads as the personal vault.
 */
public class MultiKeyDBModel extends SyncableModel {

    public static final String TABLE = "multi_key";

    @Column("name")
    private String name;
    @Column("username")
    private String username;

    public MultiKeyDBModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
