/*
 * The LoadUserProfile service's types that chat users carry: a user's auto-forwarding settings
 * (AutoForwardInfo).
 */
package com.brivitra.haiku.android.profile.command;

import java.io.Serializable;

public final class LoadUserProfile {

    public static class AutoForwardInfo implements Serializable {
    }
}
