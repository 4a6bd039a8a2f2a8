/*
 * What a sign-in screen gives when it names nothing of its own: the flow's title and the first
 * state value.
 */
package com.brivitra.clinical.ipsigninorout.host;

import com.brivitra.clinical.ipsigninorout.groupers.GroupersState;

public enum DefaultGroupersListView {
    DEFAULT;

    public int getTitleId() {
        return GroupersState.Companion.getTitleId();
    }

    public int getStateValue() {
        return ordinal();
    }
}
