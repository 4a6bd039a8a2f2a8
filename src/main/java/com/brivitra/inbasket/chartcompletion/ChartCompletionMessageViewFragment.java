/*
 * One chart completion message: the base screen loads the message details and shows the patient, the
 * commands and (bindMessageDetails) the sender, recipients, subject and text; nothing of its own.
 */
package com.brivitra.inbasket.chartcompletion;

import com.brivitra.inbasket.MessageDetailsFragment;

public class ChartCompletionMessageViewFragment extends MessageDetailsFragment {
    @Override
    protected void onMessageDetailsReady() {
        bindMessageDetails();
    }

    @Override
    public void onAction() {
    }
}
