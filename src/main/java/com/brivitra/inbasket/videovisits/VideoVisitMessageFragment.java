/*
 * One video visit message: the base screen loads the message details and shows the patient, the
 * commands and (bindMessageDetails) the sender, recipients, subject and text; nothing of its own.
 */
package com.brivitra.inbasket.videovisits;

import com.brivitra.inbasket.MessageDetailsFragment;

public class VideoVisitMessageFragment extends MessageDetailsFragment {
    @Override
    protected void onMessageDetailsReady() {
        bindMessageDetails();
    }

    @Override
    public void onAction() {
    }
}
