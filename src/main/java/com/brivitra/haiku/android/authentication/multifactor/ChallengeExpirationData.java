/*
 * The expirations of the user's challenge values, one per challenge type, as loaded after login.
 * The login keeps them for the session in the root settings' ChallengeExpirationDataHolder, where
 * the home menu reads them (empty until loaded).
 */
package com.brivitra.haiku.android.authentication.multifactor;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.login.multifactor.ecf.ChallengeType;

import java.util.EnumMap;
import java.util.Map;

public class ChallengeExpirationData {
    private final Map<ChallengeType, ChallengeExpiration> expirations = new EnumMap<>(ChallengeType.class);

    /** Null when nothing was loaded for the type. */
    public ChallengeExpiration getExpiration(ChallengeType type) {
        return expirations.get(type);
    }

    public void setExpiration(ChallengeType type, ChallengeExpiration expiration) {
        expirations.put(type, expiration);
    }

    public static class ChallengeExpirationDataHolder extends SharedObject {
        private ChallengeExpirationData challengeExpirationData = new ChallengeExpirationData();

        @Override
        public BoundContextType getBoundContextType() {
            return BoundContextType.ROOT;
        }

        public ChallengeExpirationData getChallengeExpirationData() {
            return challengeExpirationData;
        }

        public void setChallengeExpirationData(ChallengeExpirationData challengeExpirationData) {
            this.challengeExpirationData = challengeExpirationData;
        }
    }
}
