/*
 * Hosts specimen collection inside a workflow and, based on its arguments, shows one of two child
 * screens: the specimen collection fragment or the specimen task list. It serves as the
 * CollectionHost and WorklistCallback for those children. When collection is cleared, it calls G0
 * on its own fragment manager and starts a DismissRoute so the owning delegate closes the route.
 * Authentication callbacks are looked up among its children, and resuming while authentication is
 * active calls popFragmentAndNotify(true).
 */
package com.brivitra.clinical.brain.workflow;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.authentication.fragment.AuthenticationHostFragment;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.clinical.brain.BrainBaseScheduleFragment.ViewModelHost;
import com.brivitra.clinical.lab.collection.CollectionFragment;
import com.brivitra.clinical.lab.collection.CollectionHost;
import com.brivitra.clinical.lab.collection.SpecimenCollectionFragment;
import com.brivitra.clinical.worklist.WorklistCallback;

import java.util.HashMap;

public final class BrainSpecimenCollectionFragment extends AuthenticationHostFragment<Object, ViewModelHost> implements WorklistCallback, CollectionHost {
    private HashMap viewCache;
    /**
     * Each tag is the child's simple class name; the same tag is used both to add the child and to
     * find it again.
     */
    private final String collectionFragmentTag = SpecimenCollectionFragment.class.getSimpleName();
    private final String taskListFragmentTag = com.brivitra.clinical.worklist.rows.SpecimenCollectionFragment.class.getSimpleName();

    /**
     * Returns true only when both children are attached; with just one of them attached it returns
     * false.
     */
    private final boolean hasChildFragments() {
        return (getChildFragmentManager().findFragmentByTag(this.taskListFragmentTag) == null || getChildFragmentManager().findFragmentByTag(this.collectionFragmentTag) == null) ? false : true;
    }

    @Override
    protected AuthenticationWorkflowFragment.WorkflowListener getAuthenticationCallbacks() {
        // Returns null while authentication is inactive. Otherwise it checks this fragment's own
        // children for the callback tag, then the collection fragment's children. The result is
        // cast, so a fragment under that tag that is not a WorkflowListener throws
        // ClassCastException.
        if (!hasCallbackTag()) {
            return null;
        }
        if (getChildFragmentManager().findFragmentByTag(getCallbackTag()) != null) {
            return (AuthenticationWorkflowFragment.WorkflowListener) getChildFragmentManager().findFragmentByTag(getCallbackTag());
        }
        // The callback may live inside the Beaker collection fragment instead
        CollectionFragment collectionFragment = (CollectionFragment) getChildFragmentManager().findFragmentByTag(this.collectionFragmentTag);
        if (collectionFragment == null) {
            return null;
        }
        return (AuthenticationWorkflowFragment.WorkflowListener) collectionFragment.getChildFragmentManager().findFragmentByTag(getCallbackTag());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both keys come from the same arguments bundle; a missing boolean key reads as false,
        // which selects the task list.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Bundle childArguments = arguments.getBundle("BrainSpecimenCollectionHostFragment.childArguments");
            Bundle args = getArguments();
            if (args != null) {
                boolean useBeakerCollection = args.getBoolean("BrainSpecimenCollectionHostFragment.usesBeakerCollection");
                // When both children are already attached, for example after they have been
                // restored, nothing is added; otherwise the flag picks exactly one child, which is
                // added under its own tag.
                if (!hasChildFragments()) {
                    if (useBeakerCollection) {
                        showFragment(SpecimenCollectionFragment.class, childArguments, this.collectionFragmentTag, true);
                        return;
                    } else {
                        showFragment(com.brivitra.clinical.worklist.rows.SpecimenCollectionFragment.class, childArguments, this.taskListFragmentTag, true);
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // Throwing null raises a NullPointerException, so this fragment requires
                // arguments.
                throw null;
            }
        } else {
            throw null;
        }
    }

    @Override
    public void clearCollection() {
        // Follows the same closing order as the flowsheet save: G0 on the parent manager first,
        // then DismissRoute if a route context exists.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        ViewModelHost fragmentHost = getFragmentHost();
        WorkflowRouteContext routeContext = fragmentHost != null ? fragmentHost.getWorkflowRouteContext() : null;
        if (routeContext != null) {
            new DismissRoute(routeContext).start();
        }
    }

    public void onResume() {
        super.onResume();
        if (hasCallbackTag()) {
            popFragmentAndNotify(true);
        }
    }

    @Override
    public void refreshCollection() {
        // Unlike clearCollection, refresh acts on the child manager and leaves the route open.
        getChildFragmentManager().popBackStack();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass has torn down the view.
        clearViewCache();
    }
}
