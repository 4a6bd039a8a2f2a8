/*
 * Runs the device workflow on behalf of a parent fragment without any UI of its own. showWorkflow
 * adds at most one instance, tagged by class name, to the parent's child fragment manager.
 * onAttach finds the WorkflowCallback through ActivityServiceLocator and wraps it. Success, cancel
 * and error all go through DelegatingCallback, which commits this fragment's removal before
 * forwarding the result.
 */
package com.brivitra.authentication.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

/**
 * An invisible fragment that launches the authentication workflow and then handles the callback itself.
 */
public class WorkflowHostFragment extends AuthDeviceFragment implements AuthenticationSetupDialog.SetupDialogListener {
    /**
     * The same tag is used to find an existing host and to add a new one, keeping one host per
     * fragment manager.
     */
    private static final String TAG = WorkflowHostFragment.class.getName();

    @NonNull
    private DelegatingCallback callbacks;

    public interface WorkflowCallback {
        void onCancel();
        void onSuccess(@NonNull final AuthenticatedUserId userId, final String subtitle);
    }

    /**
     * Adds the authentication workflow to the child fragments of the given fragment, unless it is already there.
     *
     * @param parentFragment    The fragment that will receive a success callback from the workflow.
     * @param subtitle          The subtitle that will be used in the workflow.
     * @param contexts          The contexts to show for this workflow.
     */
    public static <T extends Fragment & WorkflowCallback> void showWorkflow(
            final T parentFragment,
            final String subtitle,
            final boolean differentUserRequired,
            final int... contexts) {
        final Bundle args = AuthDeviceFragment.newArguments(subtitle, differentUserRequired, contexts);
        addToFragmentManager(parentFragment.getChildFragmentManager(), args);
    }

    /**
     * Adds the authentication workflow with the given contexts to the child fragments of the given fragment,
     * unless it is already there.
     *
     * @param parentFragment    The fragment that will receive a success callback from the workflow.
     * @param subtitle          The subtitle that will be used in the workflow.
     * @param authenticationRequirements    The contexts to show for this workflow.
     */
    public static <T extends Fragment & WorkflowCallback> void showWorkflowForWorkflows(
            final T parentFragment,
            final String subtitle,
            final boolean differentUserRequired,
            final AuthenticationRequirement... authenticationRequirements) {
        // The enum values are turned into their int values, then follow the same path as
        // showWorkflow.
        showWorkflow(parentFragment, subtitle, differentUserRequired, AuthenticationRequirement.toValueArray(authenticationRequirements));
    }

    private static void addToFragmentManager(final FragmentManager fragmentManager, final Bundle args) {
        // When a host is already present the call does nothing; the new arguments are dropped, not
        // merged.
        final WorkflowHostFragment existingFragment = (WorkflowHostFragment) fragmentManager.findFragmentByTag(WorkflowHostFragment.TAG);
        if (existingFragment == null) {
            final Fragment fragment = new WorkflowHostFragment();

            fragment.setArguments(args);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, WorkflowHostFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * Built on this fragment's own manager and committed through i(); it runs for every result,
     * before the parent's callback.
     */
    private void removeSelf() {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.detach(this);
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The callback is resolved again on each attach and wrapped so that every result removes
        // this host first.
        final WorkflowCallback callback = ActivityServiceLocator.locate(this, WorkflowCallback.class);
        callbacks = new DelegatingCallback(callback);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
    }

    @Override
    public void onAuthenticated(@NonNull final AuthenticatedUserId authenticatedUserId) {
        // super records that authentication happened, so a later resume requests no devices,
        // before the result goes out with this host's subtitle.
        super.onAuthenticated(authenticatedUserId);

        callbacks.onSuccess(authenticatedUserId, getWorkflowSubtitle());
    }

    @Override
    public void onAuthenticationError(final String message) {
        // An error is shown as a long toast and then reported to the parent as a cancel, so the
        // parent never receives the message.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        callbacks.onCancel();
    }

    @Override
    public void onAuthenticationCanceled() {
        callbacks.onCancel();
    }

    @Override
    public void onSetupCancelled() {
        callbacks.onCancel();
    }

    @Override
    public void onSetupRequired() {
        // The dialog is given this fragment, which implements SetupDialogListener.
        AuthenticationSetupDialog.FACTORY.show(this);
    }

    /**
     * Every outcome removes the tagged host first, so it cannot block the next showWorkflow call,
     * which does nothing while a host exists.
     */
    private class DelegatingCallback implements WorkflowCallback {
        @NonNull
        private final WorkflowCallback callback;

        private DelegatingCallback(@NonNull final WorkflowCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            removeSelf();

            callback.onCancel();
        }

        @Override
        public void onSuccess(@NonNull final AuthenticatedUserId userId, final String subtitle) {
            removeSelf();

            callback.onSuccess(userId, subtitle);
        }
    }
}
