/*
 * Hosts authentication as a headless fragment added by tag to a given FragmentManager, instead of
 * taking over the screen with a full activity. The static show methods build an arguments Bundle
 * (subtitle, required flag, excluded requirement values, header flag) and add the fragment only if
 * none with the class-name tag is present. When launchAuthentication runs, it starts either the
 * dialog or the full authentication activity for a result. onActivityResult only records the
 * outcome in pending flags, and onResume delivers it later. Every delivery goes through
 * DelegatingCallbacks, which removes this fragment before forwarding to the callback looked up
 * from the host.
 */
package com.brivitra.authentication.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationActivity;
import com.brivitra.authentication.AuthenticationResult;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.DialogAuthenticationActivity;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.haiku.android.authentication.AuthenticationLauncher;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.util.EnumUtils;

import java.util.ArrayList;

/**
 * Allows showing an AuthenticationActivity in a fragment (instead of a full activity).
 */
public class AuthenticationFragment extends AuthDeviceFragment implements
        AuthenticationSetupDialog.SetupDialogListener {

    /**
     * Passed to startActivityForResult and checked in onActivityResult, so results from other
     * launches leave the pending flags untouched.
     */
    private static final int REQUEST_CODE_AUTHENTICATION = 5529;

    /**
     * Set in onAttach and cleared in onDetach; onResume and the error and cancel handlers
     * dereference it without a null check, so they rely on the fragment being attached.
     */
    private AuthenticationLauncher.AuthenticationCallback callbacks;

    /**
     * pendingAuthentication, pendingRetry and pendingCancel hold outcomes from onActivityResult
     * until onResume, where each flag is reset before its callback runs so the outcome is
     * delivered once.
     */
    private boolean pendingAuthentication;
    /**
     * Paired with pendingAuthentication; built in storeAuthenticationResult and read only in
     * onResume.
     */
    private AuthenticationResult authenticationResult;
    /**
     * Read from the ShowHeader argument in onCreate and passed into the activity extras on each
     * launch.
     */
    private boolean showHeader;

    private boolean pendingRetry;
    private boolean pendingCancel;

    /**
     * Adds the fragment to f's child manager; the generic bound requires f to implement
     * AuthenticationCallbacks, though the callback actually used is looked up in onAttach. The
     * enums are integer requirement values passed on as exclusions, and a second call while one is
     * showing does nothing, even with different arguments.
     */
    public static <F extends Fragment & AuthenticationCallbacks> void showInChildFragment(F f,
                                                                                     String subtitle,
                                                                                     boolean required,
                                                                                     boolean showHeader,
                                                                                     int... enums) {
        FragmentManager childManager = f.getChildFragmentManager();
        Bundle args = createArguments(subtitle, required, showHeader, enums);
        addFragmentIfAbsent(childManager, args);
    }

    /**
     * Same as showInChildFragment, but takes requirement enums and converts them to their int
     * values first.
     */
    public static <F extends Fragment & AuthenticationCallbacks> void showInChildFragmentWithTypes(F f,
                                                                                                String subtitle,
                                                                                                boolean required,
                                                                                                boolean showHeader,
                                                                                                AuthenticationRequirement... excludedTypes) {
        showInChildFragment(f, subtitle, required, showHeader, AuthenticationRequirement.toValueArray(excludedTypes));
    }

    /**
     * The class name serves as the tag, so there is at most one instance per manager; if one
     * already exists, the new args are dropped.
     */
    private static void addFragmentIfAbsent(FragmentManager manager, Bundle args) {
        String tag = AuthenticationFragment.class.getName();
        AuthenticationFragment fragment = (AuthenticationFragment) manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new AuthenticationFragment();
            fragment.setArguments(args);

            FragmentTransaction helper = manager.beginTransaction();
            helper.add(fragment, tag);
            helper.commitNow();
        }
    }

    /**
     * Targets an explicit FragmentManager instead of a fragment's child manager; the requirements
     * become excluded values as in showInChildFragmentWithTypes.
     */
    public static void show(FragmentManager childManager, String subtitle, boolean required, boolean showHeader, AuthenticationRequirement... requirements) {
        Bundle bundle = createArguments(subtitle, required, showHeader, AuthenticationRequirement.toValueArray(requirements));
        addFragmentIfAbsent(childManager, bundle);
    }

    /**
     * Extends the base arguments with the ShowHeader flag that onCreate reads back, defaulting to
     * false when absent.
     */
    private static Bundle createArguments(String subtitle, boolean required, boolean showHeader, int... exclusions) {
        Bundle args = AuthDeviceFragment.newArguments(subtitle, required, exclusions);
        args.putBoolean("ShowHeader", showHeader);
        return args;
    }

    public static <F extends Fragment & AuthenticationCallbacks> boolean isShownIn(F f) {
        return isShowing(f.getChildFragmentManager());
    }

    /**
     * True while a fragment with the class-name tag is present in the manager.
     */
    public static boolean isShowing(FragmentManager manager) {
        return manager.findFragmentByTag(AuthenticationFragment.class.getName()) != null;
    }

    @Override
    public void onAuthenticationError(String message) {
        // Shows the message as a long toast, then reports cancellation, which also removes this
        // fragment through DelegatingCallbacks.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        callbacks.onCancelled();
    }

    @Override
    public void onAuthenticationCanceled() {
        callbacks.onCancelled();
    }

    @Override
    public void onSetupRequired() {
        // Hands the request to the setup dialog factory, with this fragment as the listener.
        AuthenticationSetupDialog.FACTORY.show(this);
    }

    @Override
    public void onSetupCancelled() {
        callbacks.onCancelled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records the outcome here; delivery waits for onResume.
        if (requestCode == REQUEST_CODE_AUTHENTICATION) {
            switch (resultCode) {
                case 1:
                    // The activity was finished, we want to act on it next time we're visible.
                    pendingRetry = true;
                    break;
                case 2:
                    // Just notify the creator that the process is completely cancelled.
                    pendingCancel = true;
                    break;
                // Result code 0 with data is treated as success: the extras must carry an
                // AuthenticatedUserId, while the details and the used-device list may be null.
                // Result code 0 without data means the user backed out and counts as cancelled. Any
                // other result code changes nothing.
                case 0:
                    if (data == null) {
                        pendingCancel = true;
                        break;
                    }
                    Bundle extras = data.getExtras();
                    AuthenticatedUserId id = (AuthenticatedUserId) extras.getSerializable("AuthenticatedUserID");
                    AuthenticationUserDetails details = (AuthenticationUserDetails) extras.getSerializable("AuthenticationUserDetails");
                    ArrayList<String> devicesUsed = extras.getStringArrayList("UsedAuthenticationDevices");
                    if (id != null) {
                        storeAuthenticationResult(id, details, devicesUsed);
                    } else {
                        // A success without a user id throws instead of being delivered.
                        throw new IllegalArgumentException("AuthenticationDetails cannot be null");
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
        // Wraps the host's callback so every outcome removes this fragment first; the lookup runs
        // on each attach, so a recreated host gets its own delegate.
        this.callbacks = new DelegatingCallbacks(ActivityServiceLocator.get(this, AuthenticationLauncher.AuthenticationCallback.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being set, which every creation path in this class does through
        // addFragmentIfAbsent.
        showHeader = getArguments().getBoolean("ShowHeader", false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If several flags are set, they are delivered in the order success, retry, cancel, and
        // each delivery calls removeSelf again through DelegatingCallbacks.
        if (pendingAuthentication) {
            pendingAuthentication = false;
            callbacks.onDetailsReceived(authenticationResult);
        }
        if (pendingRetry) {
            pendingRetry = false;
            callbacks.onAuthenticated();
        }
        if (pendingCancel) {
            pendingCancel = false;
            callbacks.onCancelled();
        }
    }

    /**
     * Runs the base launch, then picks the activity class from the requirement value, with
     * showAsDialog choosing between DialogAuthenticationActivity and AuthenticationActivity. Both
     * get the same extras and report back under REQUEST_CODE_AUTHENTICATION.
     */
    @Override
    public void onAuthenticated(AuthenticatedUserId authenticatedUserId) {
        super.onAuthenticated(authenticatedUserId);

        AuthenticationRequirement requirement = EnumUtils.fromValue(AuthenticationRequirement.class, authenticatedUserId.getRequirementValue());

        Class clazz = AuthenticationRequirement.showAsDialog(requirement) ?
                DialogAuthenticationActivity.class : AuthenticationActivity.class;
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(AuthenticationActivity.createExtras(authenticatedUserId, getWorkflowSubtitle(), showHeader));

        startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    }

    /**
     * Stores the result for onResume instead of calling back immediately.
     */
    private void storeAuthenticationResult(AuthenticatedUserId id, AuthenticationUserDetails details, ArrayList<String> devicesUsed) {
        this.authenticationResult = new AuthenticationResult(id, details, devicesUsed);
        pendingAuthentication = true;
    }

    /**
     * Detaches this fragment from the manager that holds it; called before each delegate callback.
     */
    private void removeSelf() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.detach(this);
        transaction.commit();
    }

    /**
     * Callback type, fixed to AuthenticationResult, that hosts of showInChildFragment must
     * implement.
     */
    public interface AuthenticationCallbacks extends AuthenticationLauncher.AuthenticationCallback<AuthenticationResult> { }

    /**
     * Decorator that calls removeSelf before forwarding each outcome to the looked-up delegate.
     */
    private class DelegatingCallbacks implements AuthenticationCallbacks {
        private final AuthenticationLauncher.AuthenticationCallback delegate;

        private DelegatingCallbacks(AuthenticationLauncher.AuthenticationCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDetailsReceived(AuthenticationResult authenticationResult) {
            removeSelf();
            delegate.onDetailsReceived(authenticationResult);
        }

        @Override
        public void onAuthenticated() {
            removeSelf();
            delegate.onAuthenticated();
        }

        @Override
        public void onCancelled() {
            removeSelf();
            delegate.onCancelled();
        }
    }
}
