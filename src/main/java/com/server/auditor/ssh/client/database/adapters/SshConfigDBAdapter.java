/*
 * The SshRemoteConfig table: SshRemoteConfigDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SshConfigDBAdapter extends DbAdapter<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SshRemoteConfigDBModel.class, SshRemoteConfigDBModel.TABLE);
    }

    /** The not-deleted SSH configs that run this snippet at start. */
    public List<SshRemoteConfigDBModel> getConfigsUseStartupSnippet(long snippetId) {
        // Matches configs by their start_up_snippet_id column and leaves out deleted rows. An
        // empty result means no live config runs this snippet at startup.
        return query("start_up_snippet_id = ? AND status != ?", String.valueOf(snippetId), String.valueOf(SyncableModel.STATUS_DELETED));
    }
}
