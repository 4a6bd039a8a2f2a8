/*
 * A directory row's spoken description (accessibility): the person's name and directory details,
 * auto-forwarding, availability and groups, the ones given joined by commas.
 */
package com.brivitra.clinical.unifieddirectory;

import android.content.Context;

import com.brivitra.haiku.android.profile.autoforwarding.AutoForwardingHelper;
import com.brivitra.haiku.android.profile.command.LoadUserProfile;

public class DirectoryRowBuilder extends DirectoryInfoBuilder {

    public DirectoryRowBuilder(Context context) {
        super(null, null);
    }

    public void setName(String name) {
        add(name);
    }

    public void setAutoForwardInfo(LoadUserProfile.AutoForwardInfo info) {
        if (AutoForwardingHelper.isActive(info)) {
            add(info.getForwardToName());
        }
    }

    public void setDescription(String description) {
        add(description);
    }

    public void setAvailability(String availability) {
        add(availability);
    }

    public void setPhotoInfo(String groupNames) {
        add(groupNames);
    }
}
