/*
 * Reads the PIN's expiration from the login reply's user info settings (CheckPIN_PINStatus and
 * CheckPIN_PromptToSet): the status names the PIN's state ("Set", "Expired" or "Blocked"; any
 * other value: no PIN set), and a prompt-to-set of "1" or "true" asks the user to set the PIN
 * after login. A PIN that is set or expired may be changed by the user.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.login.multifactor.ecf.ChallengeType;

public final class ChallengeExpirationDataParser {
    private ChallengeExpirationDataParser() {
    }

    public static ChallengeExpirationData parse(String pinStatus, String promptToSet) {
        boolean expired = "Expired".equalsIgnoreCase(pinStatus);
        boolean blocked = "Blocked".equalsIgnoreCase(pinStatus);
        boolean set = expired || blocked || "Set".equalsIgnoreCase(pinStatus);
        boolean prompt = "1".equals(promptToSet) || "true".equalsIgnoreCase(promptToSet);

        ChallengeExpirationData data = new ChallengeExpirationData();
        data.setExpiration(ChallengeType.PIN, new ChallengeExpiration(set, blocked, expired, prompt, set && !blocked));
        return data;
    }
}
