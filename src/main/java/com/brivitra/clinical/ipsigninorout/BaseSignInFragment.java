/*
 * Base fragment for the sign-in screens that retitles the host IPSignInOrOutActivity each time it
 * starts and empties its view cache when its view is destroyed.
 */
package com.brivitra.clinical.ipsigninorout;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.ipsigninorout.groupers.GroupersListView;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersState;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.HashMap;

public abstract class BaseSignInFragment extends BaseFragment<Object, Object> {

    /**
     * A raw map that is only read here to be cleared; clearing is skipped while it is null.
     */
    private HashMap viewCache;

    /**************************************************************************************************************
     *  updates actionbar title based on current fragment
     ***************************************************************************************************************/
    private final void updateActionBarTitle(IPSignInOrOutActivity activity) {

        int sessionTitle;


        // A GroupersListView supplies its own title, and every other screen falls back to the
        // title from GroupersState.
        if (this instanceof GroupersListView)
        {
            GroupersListView groupersList = (GroupersListView) this;
            sessionTitle = groupersList.getTitleId();

        } else {
            sessionTitle = GroupersState.Companion.getTitleId();
        }
        activity.setActionBarTitle(sessionTitle);
    }

    @Override
    public void onStart() {


        super.onStart();

        FragmentActivity activity = this.getActivity();
        // The cast yields null for any other host activity, so fragments placed elsewhere simply
        // leave the title alone.
        IPSignInOrOutActivity signInActivity = (IPSignInOrOutActivity) (activity instanceof IPSignInOrOutActivity ? activity : null);
        if (signInActivity != null) {
            this.updateActionBarTitle(signInActivity);
        }
    }
    /** Loads the screen's data again, as pulling it down does. */
    public void refresh() {
        onRefresh();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Runs after the parent has torn down the view, so the cache never outlives the view it
        // was filled for.
        this.clearViewCache();
    }
}
