/*
 * A host together with the tags attached to it; saving it links the host to those tags.
 */
package com.server.auditor.ssh.client.models.vaults;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.ArrayList;
import java.util.List;

public class HostWithTagsModel extends HostDBModel {

    private List<TagDBModel> tags = new ArrayList<>();

    public HostWithTagsModel() {
    }

    public HostWithTagsModel(String title, String address) {
        super(title, address);
    }

    public List<TagDBModel> getTags() {
        return tags;
    }

    public void setTags(List<TagDBModel> tags) {
        this.tags = tags == null ? new ArrayList<>() : tags;
    }
}
