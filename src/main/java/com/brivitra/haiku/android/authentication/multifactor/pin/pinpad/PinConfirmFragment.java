/*
 * Second step of PIN setup: it keeps the entry buttons, swaps the title and subtitle, and reports
 * that it is not the first entry, so the host compares the new PIN with the first one.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import com.brivitra.haiku.android.StringIds;

public class PinConfirmFragment extends PinEntryFragment {

    @Override
    protected void configureLabels() {
        super.configureLabels();

        setTitle(getString(StringIds.pinConfirmTitle));
        setSubTitle(getString(StringIds.pinConfirmSubtitle));
    }

    @Override
    public boolean isFirstEntry() {
        return false;
    }
}
