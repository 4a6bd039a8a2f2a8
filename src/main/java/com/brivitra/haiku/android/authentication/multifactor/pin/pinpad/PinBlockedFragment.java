/*
 * Skippable PIN entry screen that replaces the entry title with the blocked title.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import com.brivitra.haiku.android.StringIds;

public class PinBlockedFragment extends PinLaterFragment {

    @Override
    protected void configureLabels() {
        super.configureLabels();
        setTitle(getString(StringIds.pinBlockedTitle));
    }
}
