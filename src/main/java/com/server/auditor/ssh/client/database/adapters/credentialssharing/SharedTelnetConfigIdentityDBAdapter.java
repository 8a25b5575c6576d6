/*
 * The SharedTelnetConfigIdentity table: SharedTelnetConfigIdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.adapters.DbAdapter;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SharedTelnetConfigIdentityDBAdapter extends DbAdapter<SharedTelnetConfigIdentityDBModel> {

    public SharedTelnetConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SharedTelnetConfigIdentityDBModel.class, SharedTelnetConfigIdentityDBModel.TABLE);
    }

    /** The not-deleted shared links of this identity. */
    public List<SharedTelnetConfigIdentityDBModel> listItemsByIdentityId(long identityId) {
        return query("identity_id = ? AND status != ?", String.valueOf(identityId), String.valueOf(SyncableModel.STATUS_DELETED));
    }

    /** The not-deleted shared link of this Telnet config. */
    public SharedTelnetConfigIdentityDBModel findItemBySharedTelnetConfigId(long configId) {
        return first(query("telnet_config_id = ? AND status != ?", String.valueOf(configId), String.valueOf(SyncableModel.STATUS_DELETED)));
    }

    /** Every shared link of this identity, deleted ones included. */
    public List<SharedTelnetConfigIdentityDBModel> listAllKindItemsByIdentityId(long identityId) {
        return query("identity_id = ?", String.valueOf(identityId));
    }
}
