/*
 * The SharedSshConfigIdentity table: SharedSshConfigIdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.adapters.DbAdapter;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;

public class SharedSshConfigIdentityDBAdapter extends DbAdapter<SharedSshConfigIdentityDBModel> {

    public SharedSshConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SharedSshConfigIdentityDBModel.class, SharedSshConfigIdentityDBModel.TABLE);
    }
}
