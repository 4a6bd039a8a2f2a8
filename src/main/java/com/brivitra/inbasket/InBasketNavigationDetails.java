/*
 * The in-basket's screen in the user's own menu (the home drawer): key "inbasket", shown by
 * InBasketFoldersFragment. It names no security point, so every user who reaches the drawer has it.
 */
package com.brivitra.inbasket;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;

public class InBasketNavigationDetails extends NavigationDetails {

    @Override
    public String getNavigationKey() {
        return "inbasket";
    }

    @Override
    public int getTitleResId() {
        return R.string.ib_in_basket_title;
    }

    @Override
    public NavigationScope getNavigationScope() {
        return NavigationScope.User;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return InBasketFoldersFragment.class;
    }
}
