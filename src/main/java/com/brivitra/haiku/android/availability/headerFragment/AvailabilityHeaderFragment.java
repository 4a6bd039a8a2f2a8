/*
 * The signed-in user's availability above the chat list: its status message (or status) and end.
 */
package com.brivitra.haiku.android.availability.headerFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public class AvailabilityHeaderFragment extends Fragment {
    /**
     * Null until onCreateView runs.
     */
    private TextView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusView = new TextView(inflater.getContext());
        return statusView;
    }

    public void setAvailability(AvailabilityInfo info) {
        // A call made before the view exists is dropped, not kept for later, so the caller must
        // call again once the view is created.
        if (statusView == null) {
            return;
        }
        // With no status the text is cleared, even when a status message is set.
        if (info == null || info.getAvailabilityStatus() == null) {
            statusView.setText("");
        } else if (!TextUtils.isEmpty(info.getStatusMessage())) {
            statusView.setText(info.getStatusMessage());
        } else {
            // With no message, the raw status number is shown; for example, a status of 2 shows
            // "2".
            statusView.setText(String.valueOf(info.getAvailabilityStatus().getValue()));
        }
    }
}
