/*
 * The LocalConfig table: LocalConfigDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;

public class LocalConfigDBAdapter extends DbAdapter<LocalConfigDBModel> {

    /**
     * Binds the base adapter to LocalConfigDBModel and its table, so the inherited methods read
     * and write those rows.
     */
    public LocalConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, LocalConfigDBModel.class, LocalConfigDBModel.TABLE);
    }
}
