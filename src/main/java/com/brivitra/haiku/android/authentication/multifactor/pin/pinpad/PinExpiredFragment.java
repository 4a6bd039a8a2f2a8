/*
 * Skippable PIN entry screen that replaces the entry title with the expired title.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import com.brivitra.haiku.android.StringIds;

public class PinExpiredFragment extends PinLaterFragment {

    @Override
    protected void configureLabels() {
        super.configureLabels();
        setTitle(getString(StringIds.pinExpiredTitle));
    }

}
