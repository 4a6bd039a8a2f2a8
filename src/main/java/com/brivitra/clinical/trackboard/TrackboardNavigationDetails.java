/*
 * The home drawer's entry (key "trackboard") for the department's track board: the user's and the
 * unassigned patients (MyAndUnassignedFragment). It names no security point.
 */
package com.brivitra.clinical.trackboard;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.trackboard.myandunassigned.MyAndUnassignedFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;

public class TrackboardNavigationDetails extends NavigationDetails {
    @Override
    public String getNavigationKey() {
        return "trackboard";
    }

    @Override
    public int getTitleResId() {
        return R.string.trackboard_title;
    }

    @Override
    public NavigationScope getNavigationScope() {
        return NavigationScope.User;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return MyAndUnassignedFragment.class;
    }
}
