/*
 * The SnippetHost table: SnippetHostDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostDBAdapter extends DbAdapter<SnippetHostDBModel> {

    /**
     * Binds the base adapter to SnippetHostDBModel and its table, so the inherited methods work on
     * those rows.
     */
    public SnippetHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SnippetHostDBModel.class, SnippetHostDBModel.TABLE);
    }
}
