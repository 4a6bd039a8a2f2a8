/*
 * The state of one challenge value the user keeps (a PIN): whether it is set, blocked or
 * expired, whether the user should be prompted to set it after login, and whether the user may
 * change it. It travels to the PIN setup screen in its arguments.
 */
package com.brivitra.haiku.android.authentication.multifactor.ecf;

import java.io.Serializable;

public class ChallengeExpiration implements Serializable {
    private boolean isSet;
    private boolean isBlocked;
    private boolean isExpired;
    private boolean promptToSet;
    private boolean userCanChange;

    public ChallengeExpiration() {
    }

    public ChallengeExpiration(boolean isSet, boolean isBlocked, boolean isExpired, boolean promptToSet, boolean userCanChange) {
        this.isSet = isSet;
        this.isBlocked = isBlocked;
        this.isExpired = isExpired;
        this.promptToSet = promptToSet;
        this.userCanChange = userCanChange;
    }

    public boolean getIsSet() {
        return isSet;
    }

    public boolean getIsBlocked() {
        return isBlocked;
    }

    public boolean getIsExpired() {
        return isExpired;
    }

    public boolean shouldPromptToSetChallenge() {
        return promptToSet;
    }

    public boolean canUserChangeChallenge() {
        return userCanChange;
    }
}
