/*
 * The Rule table: RuleDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class PFRulesDBAdapter extends DbAdapter<RuleDBModel> {

    public PFRulesDBAdapter(SQLiteOpenHelper helper) {
        super(helper, RuleDBModel.class, RuleDBModel.TABLE);
    }

    /** The not-deleted rules that run on this host. */
    public List<RuleDBModel> getRulesUsesHost(long hostId) {
        // Matches rules by their host_id column and leaves out those with STATUS_DELETED.
        return query("host_id = ? AND status != ?", String.valueOf(hostId), String.valueOf(SyncableModel.STATUS_DELETED));
    }

    /** One line telling what a rule forwards, and over which host. */
    public static String makeDescriptionString(String type, Integer localPort, String host, Integer remotePort, String hostLabel) {
        String ports;
        // A dynamic rule shows only its local port. A null localPort prints as "null".
        if ("Dynamic Rule".equals(type)) {
            ports = String.valueOf(localPort);
        } else if ("Remote Rule".equals(type)) {
            // A remote rule puts the remote port first. For example, remotePort 9000, host "db"
            // and localPort 3000 give "9000 → db:3000".
            ports = remotePort + " \u2192 " + host + ":" + localPort;
        } else {
            // Any other type, local included, shows the local port first. For example, 8080, "db"
            // and 5432 give "8080 → db:5432".
            ports = localPort + " \u2192 " + host + ":" + remotePort;
        }
        // A null or empty label leaves the ports alone. Label "web" turns "8080 → db:5432" into
        // "8080 → db:5432 via web".
        return hostLabel == null || hostLabel.isEmpty() ? ports : ports + " via " + hostLabel;
    }
}
