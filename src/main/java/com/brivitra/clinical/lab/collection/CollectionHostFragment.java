/*
 * Hosts the specimen collection workflow inside the authentication flow. Once the activity exists
 * it adds a CollectionFragment child. On resume, if authentication is still pending, it pops and
 * notifies. Authentication callbacks are looked up by the callback tag, first among its own
 * children and then inside the workflow fragment's children.
 */
package com.brivitra.clinical.lab.collection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.authentication.fragment.AuthenticationHostFragment;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;

/**
 * Host fragment for the specimen collection workflow
 */

public class CollectionHostFragment extends AuthenticationHostFragment implements CollectionHost {

    @Override
    protected AuthenticationWorkflowFragment.WorkflowListener getAuthenticationCallbacks() {
        // No callbacks are returned unless authentication is still pending.
        if (!hasCallbackTag()) {
            return null;
        }

        if (getChildFragmentManager().findFragmentByTag(getCallbackTag()) != null) {
            return (AuthenticationWorkflowFragment.WorkflowListener) getChildFragmentManager().findFragmentByTag(getCallbackTag());
        } else {
            // Fall back to the callbacks registered inside the workflow fragment
            Fragment workflowFragment = (CollectionFragment) getChildFragmentManager().findFragmentByTag(CollectionFragment.class.getName());
            return workflowFragment == null ? null : (AuthenticationWorkflowFragment.WorkflowListener) workflowFragment.getChildFragmentManager().findFragmentByTag(getCallbackTag());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds the CollectionFragment under its class name as its tag.
        showFragment(CollectionFragment.class, null, CollectionFragment.class.getName(), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasCallbackTag()) {
            popFragmentAndNotify(true);
        }
    }

    @Override
    public void refreshCollection() {
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void clearCollection() {
    }
}
