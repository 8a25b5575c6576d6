/*
 * The KnownHosts table: KnownHostsDBModel rows, a host named "[host]:port" with its key as
 * "keyType fingerprint".
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostsDBAdapter extends DbAdapter<KnownHostsDBModel> {

    public KnownHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, KnownHostsDBModel.class, KnownHostsDBModel.TABLE);
    }

    public static String hostName(String host, int port) {
        return "[" + host + "]:" + port;
    }

    public static String keyEntry(String keyType, String fingerprint) {
        return keyType + " " + fingerprint;
    }

    /** Records the key of a host and port in the form above. */
    public void addHostKey(String host, int port, String keyType, String fingerprint) {
        KnownHostsDBModel row = new KnownHostsDBModel();
        row.setHostname(hostName(host, port));
        row.setPublicKey(keyEntry(keyType, fingerprint));
        add(row);
    }
}
