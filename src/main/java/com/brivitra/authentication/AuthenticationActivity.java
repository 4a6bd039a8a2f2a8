/*
 * Screen that runs an authentication workflow (AuthenticationWorkflowFragment) for
 * AuthenticationFragment and reports the outcome as its result: 0 with the AuthenticatedUserID,
 * AuthenticationUserDetails and UsedAuthenticationDevices extras when the workflow is submitted,
 * 1 when the user backs out (AuthenticationFragment may retry), 2 when it is cancelled.
 */
package com.brivitra.authentication;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.haiku.android.HaikuActivity;

import java.util.ArrayList;

public class AuthenticationActivity extends HaikuActivity implements AuthenticationWorkflowFragment.WorkflowListener {

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_RETRY = 1;
    private static final int RESULT_CANCEL = 2;

    /** The workflow fragment's own arguments, carried as the activity's extras. */
    public static Bundle createExtras(AuthenticatedUserId authenticatedUserId, String subtitle, boolean showHeader) {
        return AuthenticationWorkflowFragment.createArguments(authenticatedUserId, subtitle, showHeader);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        // A recreated activity keeps the workflow fragment its manager restored.
        if (getSupportFragmentManager().findFragmentByTag(AuthenticationWorkflowFragment.class.getName()) == null) {
            Fragment workflow = new AuthenticationWorkflowFragment();
            workflow.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(getContentFrameId(), workflow, AuthenticationWorkflowFragment.class.getName())
                    .commit();
        }
        // Leaving without an outcome counts as backing out.
        setResult(RESULT_RETRY);
    }

    @Override
    public void onSubmit(AuthenticatedUserId authDetails, AuthenticationUserDetails userDetails, ArrayList<String> completedDevices) {
        Intent data = new Intent();
        data.putExtra("AuthenticatedUserID", authDetails);
        data.putExtra("AuthenticationUserDetails", userDetails);
        data.putStringArrayListExtra("UsedAuthenticationDevices", completedDevices);
        setResult(RESULT_SUCCESS, data);
        finish();
    }

    @Override
    public void onCancelled() {
        setResult(RESULT_CANCEL);
        finish();
    }

    @Override
    public void onBackRequested() {
        setResult(RESULT_RETRY);
        finish();
    }
}
