/*
 * The SshKey table: SshKeyDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyDBAdapter extends DbAdapter<SshKeyDBModel> {

    public SshKeyDBAdapter(SQLiteOpenHelper helper) {
        // Binds the base adapter to SshKeyDBModel and its table, for the inherited reads and
        // writes.
        super(helper, SshKeyDBModel.class, SshKeyDBModel.TABLE);
    }
}
