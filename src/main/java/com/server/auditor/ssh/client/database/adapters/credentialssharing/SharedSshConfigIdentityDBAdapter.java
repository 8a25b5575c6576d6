/*
 * The SharedSshConfigIdentity table: SharedSshConfigIdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.adapters.DbAdapter;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SharedSshConfigIdentityDBAdapter extends DbAdapter<SharedSshConfigIdentityDBModel> {

    public SharedSshConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SharedSshConfigIdentityDBModel.class, SharedSshConfigIdentityDBModel.TABLE);
    }

    /** The not-deleted shared links of this identity. */
    public List<SharedSshConfigIdentityDBModel> listItemsByIdentityId(long identityId) {
        return query("identity_id = ? AND status != ?", String.valueOf(identityId), String.valueOf(SyncableModel.STATUS_DELETED));
    }

    /** The not-deleted shared link of this Ssh config. */
    public SharedSshConfigIdentityDBModel findItemBySharedSshConfigId(long configId) {
        return first(query("ssh_config_id = ? AND status != ?", String.valueOf(configId), String.valueOf(SyncableModel.STATUS_DELETED)));
    }

    /** Every shared link of this identity, deleted ones included. */
    public List<SharedSshConfigIdentityDBModel> listAllKindItemsByIdentityId(long identityId) {
        return query("identity_id = ?", String.valueOf(identityId));
    }
}
