/*
 * The SnippetPackage table: SnippetPackageDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

public class SnippetPackageDBAdapter extends DbAdapter<SnippetPackageDBModel> {

    /**
     * Binds the base adapter to SnippetPackageDBModel and its table, so the inherited methods read
     * and write those rows.
     */
    public SnippetPackageDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SnippetPackageDBModel.class, SnippetPackageDBModel.TABLE);
    }
}
