/*
 * The Snippet table: SnippetDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetDBAdapter extends DbAdapter<SnippetDBModel> {

    public SnippetDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SnippetDBModel.class, SnippetDBModel.TABLE);
    }

    /** The first not-deleted snippet with this title. */
    public SnippetDBModel getDBItemByLabel(String label) {
        // Returns null at once for a null label, because a null bound argument cannot be compared
        // with the label column.
        if (label == null) return null;
        // When several not-deleted snippets share the label, the one with the lowest _id is
        // returned.
        return first(query("label = ? AND status != ?", label, String.valueOf(SnippetDBModel.STATUS_DELETED)));
    }
}
