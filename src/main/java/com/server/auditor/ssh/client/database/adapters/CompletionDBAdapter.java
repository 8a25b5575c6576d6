/*
 * The command history the terminal completes from (the history table).
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class CompletionDBAdapter {

    private final SQLiteOpenHelper helper;

    public CompletionDBAdapter(SQLiteOpenHelper helper) {
        this.helper = helper;
    }
}
