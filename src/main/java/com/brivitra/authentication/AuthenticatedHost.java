/*
 * A host that runs authentication for its child fragments (AuthenticationHostFragment): a child
 * starts it, and the result comes back to that child through its WorkflowListener.
 */
package com.brivitra.authentication;

import androidx.fragment.app.Fragment;

import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;

public interface AuthenticatedHost {
    /** True while an authentication started by a child is in progress. */
    boolean hasCallbackTag();

    <F extends Fragment & AuthenticationWorkflowFragment.WorkflowListener> void startAuthentication(F callerFragment, String authorizationEvent, boolean secondSign, AuthenticationRequirement... authModes);
}
