/*
 * The TelnetConfigIdentity table: TelnetConfigIdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

import java.util.List;

public class TelnetConfigIdentityDBAdapter extends DbAdapter<TelnetConfigIdentityDBModel> {

    public TelnetConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, TelnetConfigIdentityDBModel.class, TelnetConfigIdentityDBModel.TABLE);
    }

    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(long telnetConfigId) {
        // Returns the lowest-_id not-deleted row whose telnet_config_id matches. Returns null when
        // there is none, and ignores any further matches.
        return first(query("telnet_config_id = ? AND status != ?", String.valueOf(telnetConfigId), String.valueOf(TelnetConfigIdentityDBModel.STATUS_DELETED)));
    }

    public List<TelnetConfigIdentityDBModel> listItemsByIdentityId(long identityId) {
        // Returns every not-deleted row that links this identity, in _id order, or an empty list
        // when none do.
        return query("identity_id = ? AND status != ?", String.valueOf(identityId), String.valueOf(TelnetConfigIdentityDBModel.STATUS_DELETED));
    }
}
