/*
 * The ChainHosts table: ChainHostsDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the chain rows that adds a lookup by host id to the inherited table access.
 */
public class ChainHostsDBAdapter extends DbAdapter<ChainHostsDBModel> {

    public ChainHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, ChainHostsDBModel.class, ChainHostsDBModel.TABLE);
    }

    /** The not-deleted chains whose host list holds this host. */
    public List<ChainHostsDBModel> getChainsWhichUsedHost(long hostId) {
        List<ChainHostsDBModel> chains = new ArrayList<>();
        for (ChainHostsDBModel chain : getItemListWhichNotDeleted()) {
            // The host list is a comma-separated string of ids. Splitting "3, 12" gives "3" and "
            // 12", so each part is trimmed before it is compared. An empty list splits into a
            // single "", which matches no id.
            for (String id : chain.getChainigHosts().split(",")) {
                if (id.trim().equals(String.valueOf(hostId))) {
                    chains.add(chain);
                    // Stops at the first match, so a chain that lists the same host twice is added
                    // only once.
                    break;
                }
            }
        }
        return chains;
    }
}
