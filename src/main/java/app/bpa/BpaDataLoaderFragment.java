/*
 * Fetches a BpasEntity for one Identifier through a ResourceClient, from a fragment with no view
 * that must be nested under a parent fragment implementing Listener. newInstance puts the
 * identifier in the arguments; onCreate reads it, restores the failure count and purges the
 * client, and the client's delegate is set only while the fragment is resumed. A non-null resource
 * in updated ends loading through deliverResult, which reports success only for a non-empty bpas
 * array. An error in resourceErrorUpdate counts a failure and shows a retry dialog, whose
 * callbacks either give up (onContinue) or purge and listen again (onDismiss).
 */
package app.bpa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.DefaultResponderStrategy;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

public class BpaDataLoaderFragment
        extends BaseFragment
        implements BpaLoadingErrorDialogFragment.DialogCallback, ResourceClientDelegate<BpasEntity>, ResourceErrorResponder {

    /**
     * Taken from the class name, so it is unique to this fragment class.
     */
    public static final String TAG = BpaDataLoaderFragment.class.getName();

    // Define arguments keys
    private static final String IDENTIFIER_ARG = "com.brivitra.clinical.bpa.bpadataloaderworkfragment.identifier";

    // Define state keys
    private static final String FAILED_ATTEMPTS_STATE = "com.brivitra.clinical.bpa.bpadataloaderworkfragment.failed_attempts";

    /** The alert identifier to fetch */
    private Identifier identifier;

    /** The resource client used to retrieve the bpa dialog list */
    private ResourceClient<BpasEntity> resourceClient;

    /** The listener for this fragment  */
    private Listener listener;

    /** The number of failed attempts to fetch the bpa data */
    private int failedAttempts;

    /**
     * Each deliverResult call invokes exactly one of these two methods.
     */
    public interface Listener {
        void onBpasLoaded(BpasEntity data);
        void onBpasLoadFailed();
    }

    public BpaDataLoaderFragment() {
        // Empty public constructor
    }

    public static BpaDataLoaderFragment newInstance(final Identifier identifier) {
        final BpaDataLoaderFragment fragment = new BpaDataLoaderFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(IDENTIFIER_ARG, identifier);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        // The parent fragment must implement Listener, or the cast below throws ClassCastException
        // when the fragment is attached.
        super.onAttach(context);

        /* The listener for the fragment is a parent of the fragment, since it is
         * required to be attached to some other fragment.
         */
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get state from the arguments
        if (getArguments() != null) {
            identifier = (Identifier) getArguments().getSerializable(IDENTIFIER_ARG);
        }

        // The count is restored so that the retry dialog's wording, which depends on
        // failedAttempts, survives recreation.
        if (savedInstanceState != null) {
            failedAttempts = savedInstanceState.getInt(FAILED_ATTEMPTS_STATE);
        } else {
            failedAttempts = 0;
        }

        // Get the resource client and purge it
        resourceClient = getHaikuApplication().connectClient(identifier, new DefaultResponderStrategy());
        // The purge runs on every creation, before onResume makes this fragment the delegate.
        resourceClient.purge();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view; it exists only to drive the load.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the fragment is not the delegate, so updated and resourceErrorUpdate are
        // not called in that state.
        resourceClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceClient.setDelegate(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate when the fragment is recreated.
        outState.putInt(FAILED_ATTEMPTS_STATE, failedAttempts);
    }

    /**
     * Add this fragment to the manager under the given tag
     * @param fm - the manager to attach this fragment to
     * @param className - the name of the class to use as the tag
     */
    public void showIfNotAdded(final FragmentManager fm, final String className){

        // Show only if we have not already been added to the manager
        if (fm.findFragmentByTag(className) == null) {
            // Adding under the tag lets findFragmentByTag spot an existing instance, so repeated
            // calls add at most one fragment per tag.
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, className);
            transaction.commit();
        }
    }

    /**
     * This method updates this fragment in its manager and calls in the listener
     * @param bpaDialogList - the list of dialogs
     */
    protected final void deliverResult(final BpasEntity bpaDialogList){
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.detach(this);
        transaction.commitAllowingStateLoss();

        // A null list (as passed by onContinue) or an empty bpas array, for example length 0, both
        // end in onBpasLoadFailed.
        if (bpaDialogList == null || bpaDialogList.bpas.length <= 0) {
            listener.onBpasLoadFailed();
        } else {
            listener.onBpasLoaded(bpaDialogList);
        }
    }

    @Override
    public final void updated(final BpasEntity resource, final ResourceStatus status) {
        // A null resource is ignored and loading continues. Detaching the delegate first keeps
        // later updates from delivering a second time.
        if (resource != null) {
            resourceClient.setDelegate(null);
            failedAttempts = 0;
            deliverResult(resource);
        }
    }

    @Override
    public void onContinue() {
        // Giving up after an error is reported through the same path as an empty result: null
        // forces onBpasLoadFailed.
        deliverResult(null);
    }

    @Override
    public void onDismiss() {
        // Retry: purge again, then reattach as delegate to wait for a new result.
        resourceClient.purge();
        resourceClient.setDelegate(this);
    }

    private void showRetryDialog() {
        // The flag is true from the second consecutive failure onward: the first error makes
        // failedAttempts 1 (false), the next makes it 2 (true).
        final BpaLoadingErrorDialogFragment dialog = BpaLoadingErrorDialogFragment.newInstance(failedAttempts > 1);
        dialog.show(getChildFragmentManager(), BpaLoadingErrorDialogFragment.class.getName());
    }

    @Override
    public final void resourceErrorUpdate(final Identifier identifier, final ResourceError resourceError) {
        if (resourceError != null) {
            // Detaching stops further errors from stacking more dialogs until the user picks
            // continue or retry.
            resourceClient.setDelegate(null);
            failedAttempts++;
            showRetryDialog();
        }
    }
}
