/*
 * Runs authentication for child fragments of a container. A child calls startAuthentication, its
 * tag is remembered, and WorkflowHostFragment is shown to pick the requirements. onSuccess then
 * shows BarcodeAuthenticationFragment for a second sign, or AuthenticationWorkflowFragment
 * otherwise, with its class name as the tag. The workflow's cancel, submit and back results return
 * through the WorkflowListener methods, which pop that fragment by the same name, look up the
 * caller by the remembered tag, clear the tag and forward the result. Only one authentication runs
 * at a time, because a set tag makes startAuthentication return.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;

import java.util.ArrayList;

public abstract class AuthenticationHostFragment<T, Host>
        extends FragmentContainer<T, Host>
        implements WorkflowHostFragment.WorkflowCallback,
        AuthenticationWorkflowFragment.WorkflowListener,
        AuthenticatedHost {

    /**
     * Tag of the child that started authentication; null or empty means none is in progress.
     */
    private String callbackTag;
    /**
     * Chooses which workflow class onSuccess shows and which class name the pop methods use; it is
     * saved together with the tag.
     */
    private boolean secondSign;
    /**
     * Set only when exactly one requirement is passed to startAuthentication; onPause checks it.
     */
    private AuthenticationRequirement authMode;

    /**
     * Uses the same class name that onSuccess passed as the tag, chosen by secondSign.
     */
    private void popFragment() {
        if (secondSign) {
            getChildFragmentManager().popBackStack(BarcodeAuthenticationFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getChildFragmentManager().popBackStack(AuthenticationWorkflowFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * animate chooses K0 instead of I0. The caller is fetched before clearCallbackTag because
     * getAuthenticationCallbacks returns null once the tag is cleared.
     */
    protected void popFragmentAndNotify(boolean animate) {
        if (secondSign) {
            if (animate) {
                getChildFragmentManager().popBackStackImmediate(BarcodeAuthenticationFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getChildFragmentManager().popBackStack(BarcodeAuthenticationFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            if (animate) {
                getChildFragmentManager().popBackStackImmediate(AuthenticationWorkflowFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getChildFragmentManager().popBackStack(AuthenticationWorkflowFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        AuthenticationWorkflowFragment.WorkflowListener callbacks = getAuthenticationCallbacks();
        clearCallbackTag();
        if (callbacks != null) {
            callbacks.onBackRequested();
        }
    }

    /**
     * Finds the caller by tag in this container's child manager, so the caller must be a child of
     * this fragment. Returns null when no tag is set or no child has it.
     */
    protected AuthenticationWorkflowFragment.WorkflowListener getAuthenticationCallbacks() {

        if (!hasCallbackTag()) {
            return null;
        }

        return ((AuthenticationWorkflowFragment.WorkflowListener) this.getChildFragmentManager().findFragmentByTag(getCallbackTag()));
    }

    /**
     * This method gets called when a child fragment was cancelled.
     */
    @Override
    public void onCancelled() {
        popFragment();
        AuthenticationWorkflowFragment.WorkflowListener callbacks = getAuthenticationCallbacks();
        clearCallbackTag();
        if (callbacks != null) {
            callbacks.onCancelled();
        }
    }

    public String getCallbackTag() {
        return callbackTag;
    }

    public void clearCallbackTag() {
        callbackTag = null;
    }

    /**
     * This method gets called when a child fragment is submitted.
     */
    @Override
    public void onSubmit(AuthenticatedUserId authDetails, AuthenticationUserDetails authUserDetails, ArrayList<String> completedDevices) {
        popFragment();
        AuthenticationWorkflowFragment.WorkflowListener callbacks = getAuthenticationCallbacks();
        clearCallbackTag();
        if (callbacks != null) {
            callbacks.onSubmit(authDetails, authUserDetails, completedDevices);
        }
    }

    public void setCallbackTag(String tag) {
        callbackTag = tag;
    }

    @Override
    public boolean hasCallbackTag() {
        return !TextUtils.isEmpty(callbackTag);
    }

    /**
     * This method gets called when a child fragment was backed out of.
     */
    @Override
    public void onBackRequested() {
        popFragmentAndNotify(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag and the second-sign flag are restored only when the activity allows state
        // restore; otherwise both keep their defaults.
        if (getHaikuActivity() != null && getHaikuActivity().canRestoreState()) {
            if (savedInstanceState != null) {
                this.callbackTag = savedInstanceState.getString("CurrentAuthenticationCallbackTag");
                this.secondSign = savedInstanceState.getBoolean("IsSecondSign", false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // For a single RoverMedicationAdministration requirement, pausing abandons the
        // authentication: the caller is told back was requested, and the mode and tag are reset
        // without popping the workflow.
        if (getAuthenticationCallbacks() != null && authMode == AuthenticationRequirement.RoverMedicationAdministration) {
            getAuthenticationCallbacks().onBackRequested();
            authMode = null;
            callbackTag = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrentAuthenticationCallbackTag", this.callbackTag);
        outState.putBoolean("IsSecondSign", secondSign);
    }

    @Override
    public void onCancel() {
        // Tells the caller the workflow was cancelled, without popping any child.
        AuthenticationWorkflowFragment.WorkflowListener callbacks = this.getAuthenticationCallbacks();
        clearCallbackTag();
        if (callbacks != null) {
            callbacks.onCancelled();
        }
    }

    @Override
    public <F extends Fragment & AuthenticationWorkflowFragment.WorkflowListener> void startAuthentication(F callerFragment, String authorizationEvent, boolean secondSign, AuthenticationRequirement... authModes) {

        if (hasCallbackTag()) {
            return;
        }

        // If callerFragment.getTag() is null, hasCallbackTag stays false, so results cannot be
        // routed back and later calls are not blocked.
        this.callbackTag = callerFragment.getTag();
        this.secondSign = secondSign;
        if (authModes != null && authModes.length == 1) {
            authMode = authModes[0];
        } else {
            authMode = null;
        }
        WorkflowHostFragment.showWorkflowForWorkflows(this, authorizationEvent, secondSign, authModes);
    }

    @Override
    public void onSuccess(AuthenticatedUserId authUserId, String titleString) {

        // showHeader is true, so the workflow shows its header with titleString as the subtitle.
        Bundle args = AuthenticationWorkflowFragment.createArguments(authUserId, titleString, true);


        if (secondSign) {
            this.pushFragment(BarcodeAuthenticationFragment.class, args, BarcodeAuthenticationFragment.class.getName());
        } else {
            this.pushFragment(AuthenticationWorkflowFragment.class, args, AuthenticationWorkflowFragment.class.getName());
        }
    }
}
