/*
 * A screen of the sign-in flow. It gives the title the sign-in activity shows while it is up
 * (the flow's title unless it names its own) and its state value.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import com.brivitra.clinical.ipsigninorout.host.DefaultGroupersListView;

public interface GroupersListView {
    default int getTitleId() {
        return DefaultGroupersListView.DEFAULT.getTitleId();
    }

    /** The header the screen shows; the flow's title unless it names its own. */
    default int getHeaderResId() {
        return getTitleId();
    }

    default int getStateValue() {
        return DefaultGroupersListView.DEFAULT.getStateValue();
    }
}
