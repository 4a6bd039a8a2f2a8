/*
 * Lets the user set or change a challenge value (a PIN) in PinSetupFragment: after a login whose
 * expiration check prompts for it (the launcher waits for its result), or from the home menu
 * (userTriggered). The challenge's expiration comes from the session's
 * ChallengeExpirationDataHolder. A saved PIN ends with RESULT_OK; cancelling, or choosing "Later",
 * ends without it.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinFragmentHost;
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinSetupFragment;
import com.brivitra.login.multifactor.ecf.AuthMethod;
import com.brivitra.login.multifactor.ecf.ChallengeType;

public class SetChallengeValueActivity extends MultiFactorBaseActivity implements PinFragmentHost {
    public static Intent createIntent(Context context, ChallengeType challengeType, boolean userTriggered) {
        Intent intent = new Intent(context, SetChallengeValueActivity.class);
        intent.putExtra("challengeType", challengeType);
        intent.putExtra("userTriggered", userTriggered);
        return intent;
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        if (savedInstanceState == null) {
            ChallengeType challengeType = (ChallengeType) getIntent().getSerializableExtra("challengeType");
            ChallengeExpiration expiration = getEpicSettings().sharedObject(ChallengeExpirationData.ChallengeExpirationDataHolder.class)
                    .getChallengeExpirationData().getExpiration(challengeType);
            launchFragment(PinSetupFragment.class,
                    PinSetupFragment.createArguments(expiration, getIntent().getBooleanExtra("userTriggered", false)));
        }
    }

    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        onWorkflowComplete(false, true);
    }

    @Override
    public void closeWithCancel() {
        setResult(RESULT_CANCELED);
        onWorkflowComplete(false, true);
    }

    /** "Later" on the PIN screen: the login goes on without setting it now. */
    @Override
    public void navigateToAuthMethod(AuthMethod method) {
        closeWithCancel();
    }
}
