/*
 * A tag row.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * Adds only a label, null until set, to the inherited sync fields; equality still follows the
 * inherited rule of same class and one nonzero local id.
 */
public class TagDBModel extends SyncableModel {

    public static final String TABLE = "tags";

    @Column("label")
    private String label;

    public TagDBModel() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
