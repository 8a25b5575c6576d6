/*
 * The Host table: HostDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.HostDBModel;

public class HostsDBAdapter extends DbAdapter<HostDBModel> {

    /**
     * Binds the base adapter to HostDBModel and its table.
     */
    public HostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, HostDBModel.class, HostDBModel.TABLE);
    }

    /** Deletes every host row. */
    public int clearAll() {
        // A null where clause deletes every host row outright, whatever its status, and returns
        // how many rows were removed.
        return db().delete(getTableName(), null, null);
    }
}
