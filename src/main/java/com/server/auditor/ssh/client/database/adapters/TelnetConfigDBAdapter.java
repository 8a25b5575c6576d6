/*
 * The TelnetRemoteConfig table: TelnetRemoteConfigDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

public class TelnetConfigDBAdapter extends DbAdapter<TelnetRemoteConfigDBModel> {

    public TelnetConfigDBAdapter(SQLiteOpenHelper helper) {
        // Binds the base adapter to TelnetRemoteConfigDBModel and its table, so the inherited
        // methods read and write those rows.
        super(helper, TelnetRemoteConfigDBModel.class, TelnetRemoteConfigDBModel.TABLE);
    }
}
