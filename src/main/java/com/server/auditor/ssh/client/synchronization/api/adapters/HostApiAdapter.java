/*
 * Uploads of Host rows: posts, edits and deletes marked for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class HostApiAdapter extends ApiAdapter<HostDBModel> {

    public HostApiAdapter(HostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
