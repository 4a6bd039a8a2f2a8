/*
 * Shows the plain PIN pad with the create title and subtitle and the standard cancel and accept
 * labels; this subtitle takes no minimum length.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import com.brivitra.haiku.android.StringIds;

public class PinCreateFragment extends PinBaseFragment {

    @Override
    protected void configureLabels() {
        setTitle(getString(StringIds.pinCreateTitle));
        setSubTitle(getString(StringIds.pinCreateSubtitle));
        setCancelButtonText(getString(StringIds.pinCancel));
        setAcceptButtonText(getString(StringIds.pinAccept));
    }
}
