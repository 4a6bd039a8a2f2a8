/*
 * The home drawer's entry (key "securechat") for secure chat: the user's conversations
 * (ConversationListFragment). It names no security point.
 */
package com.brivitra.clinical.securechat;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.conversationlist.ConversationListFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;

public class SecureChatNavigationDetails extends NavigationDetails {
    @Override
    public String getNavigationKey() {
        return "securechat";
    }

    @Override
    public int getTitleResId() {
        return StringIds.secureChatTitle;
    }

    @Override
    public NavigationScope getNavigationScope() {
        return NavigationScope.User;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return ConversationListFragment.class;
    }
}
