/*
 * The Proxy table: ProxyDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class ProxyDBAdapter extends DbAdapter<ProxyDBModel> {

    public ProxyDBAdapter(SQLiteOpenHelper helper) {
        // Binds the base adapter to ProxyDBModel and its table.
        super(helper, ProxyDBModel.class, ProxyDBModel.TABLE);
    }

    /** The not-deleted proxies that sign in with this identity. */
    public List<ProxyDBModel> getProxiesByIdentityId(long identityId) {
        // Matches proxies by their identity_id column and skips rows whose status is
        // STATUS_DELETED. Returns an empty list when none match.
        return query("identity_id = ? AND status != ?", String.valueOf(identityId), String.valueOf(SyncableModel.STATUS_DELETED));
    }
}
