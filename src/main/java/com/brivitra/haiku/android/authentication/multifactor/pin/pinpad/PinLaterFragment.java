/*
 * PIN entry whose accept button acts as Skip while the field is empty, calling the host's
 * onPinLater; typing a digit turns it back into Accept.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import android.text.TextUtils;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeCallbacks;

public class PinLaterFragment extends PinEntryFragment<PinLaterFragment.PinLaterListener> {

    public interface PinLaterListener extends ChallengeCallbacks {
        void onPinLater();
    }

    private String getSkipLabel() {
        return getString(StringIds.pinSkip);
    }

    @Override
    protected void configureLabels() {
        super.configureLabels();

        setCancelButtonText(getString(StringIds.cancel));
        setAcceptButtonText(getSkipLabel());
    }

    @Override
    protected void onAcceptClicked() {
        // The label decides the action, so the Skip text and the accept text must differ.
        if (getSkipLabel().equals(getAcceptButtonText()))
            getFragmentHost().onPinLater();
        else
            super.onAcceptClicked();
    }

    @Override
    public void onDelete() {
        super.onDelete();

        if (TextUtils.isEmpty(getPinText()))
            setAcceptButtonText(getSkipLabel());
    }

    @Override
    protected void updateAcceptState() {
        // An empty field keeps Skip pressable even though it is below the minimum length.
        if (TextUtils.isEmpty(getPinText()))
            setAcceptEnabled(true);
        else
            super.updateAcceptState();
    }

    @Override
    public void onDigit(CharSequence digit) {
        // The button is relabelled before the digit is appended, so the skip check in
        // onAcceptClicked sees Accept once any digit exists.
        setAcceptButtonText(getString(StringIds.pinAccept));
        super.onDigit(digit);
    }
}
