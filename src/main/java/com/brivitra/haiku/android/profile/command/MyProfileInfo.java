/*
 * The signed-in user's own profile as the chat services send it with their replies: the user's
 * current availability and auto-forwarding.
 */
package com.brivitra.haiku.android.profile.command;

import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

import java.io.Serializable;

public class MyProfileInfo implements Serializable {
    private AvailabilityInfo _availabilityInfo;
    private LoadUserProfile.AutoForwardInfo _autoForwardInfo;

    public LoadUserProfile.AutoForwardInfo getAutoForwardInfo() {
        return _autoForwardInfo;
    }

    public AvailabilityInfo getAvailabilityInfo() {
        return _availabilityInfo;
    }
}
