/*
 * Shows the PIN pad for entering a PIN, with a subtitle formatted from the current minimum length.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeCallbacks;

public class PinEntryFragment<H extends ChallengeCallbacks> extends PinBaseFragment<H> {

    @Override
    protected void configureLabels() {
        setTitle(getString(StringIds.pinEntryTitle));
        setSubTitle(getString(StringIds.pinEntrySubtitle, getMinLength()));
        setCancelButtonText(getString(StringIds.pinCancel));
        setAcceptButtonText(getString(StringIds.pinAccept));
    }

    @Override
    protected void setMinLength(int value) {
        super.setMinLength(value);
        // The subtitle is refreshed because it shows the minimum length, and it uses the clamped
        // value from getMinLength rather than the raw argument.
        setSubTitle(getString(StringIds.pinEntrySubtitle, getMinLength()));
    }

    /**
     * Marks this screen as the first of the two entries in PinSetupFragment.
     */
    public boolean isFirstEntry() { return true; }
}
