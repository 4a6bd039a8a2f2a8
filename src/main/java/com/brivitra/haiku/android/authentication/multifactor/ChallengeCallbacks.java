/*
 * The host of a challenge screen: onChallengeFailed hands it the answer the user entered (the
 * accept button), onChallengeCompleted ends the challenge without one (cancel).
 */
package com.brivitra.haiku.android.authentication.multifactor;

public interface ChallengeCallbacks {
    void onChallengeFailed(String answer);

    void onChallengeCompleted();
}
