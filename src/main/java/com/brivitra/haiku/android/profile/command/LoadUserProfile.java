/*
 * The LoadUserProfile service's types that chat users carry: a user's auto-forwarding settings
 * (AutoForwardInfo).
 */
package com.brivitra.haiku.android.profile.command;

import java.io.Serializable;

public final class LoadUserProfile {

    public static class AutoForwardInfo implements Serializable {
        private boolean _isActive;
        private String _forwardToName;

        public boolean getIsActive() {
            return _isActive;
        }

        public String getForwardToName() {
            return _forwardToName;
        }
    }
}
