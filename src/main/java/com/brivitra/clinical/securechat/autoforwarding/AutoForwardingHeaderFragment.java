/*
 * The signed-in user's chat auto-forwarding above the chat list: whom messages go to while it is on.
 */
package com.brivitra.clinical.securechat.autoforwarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.haiku.android.profile.autoforwarding.AutoForwardingHelper;
import com.brivitra.haiku.android.profile.command.LoadUserProfile;

public class AutoForwardingHeaderFragment extends Fragment {
    private TextView forwardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        forwardView = new TextView(inflater.getContext());
        return forwardView;
    }

    /** Shows the forward; false when none is on. */
    public boolean setAutoForwardInfo(LoadUserProfile.AutoForwardInfo info) {
        boolean active = AutoForwardingHelper.isActive(info);
        if (forwardView != null) {
            forwardView.setText(active ? getString(StringIds.autoForwardingTo, info.getForwardToName()) : "");
        }
        return active;
    }
}
