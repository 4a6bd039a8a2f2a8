/*
 * A contact entry of a user's profile (as the LoadUserProfile service gives it); secure chat's
 * GetPhoneNumberLink reply carries one: its link is the address that calls the number.
 */
package com.brivitra.haiku.android.profile.command;

import java.io.Serializable;

public final class LoadUserProfile$ContactItem implements Serializable {
    private String _link;

    public String getLink() {
        return _link;
    }
}
