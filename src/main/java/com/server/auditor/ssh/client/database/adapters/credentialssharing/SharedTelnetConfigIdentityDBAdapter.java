/*
 * The SharedTelnetConfigIdentity table: SharedTelnetConfigIdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.adapters.DbAdapter;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;

public class SharedTelnetConfigIdentityDBAdapter extends DbAdapter<SharedTelnetConfigIdentityDBModel> {

    public SharedTelnetConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SharedTelnetConfigIdentityDBModel.class, SharedTelnetConfigIdentityDBModel.TABLE);
    }
}
