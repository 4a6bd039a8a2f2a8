/*
 * One chart completion message: the message details the base screen loads and shows (header, patient,
 * recipients, subject and text, commands), with nothing of its own.
 */
package com.brivitra.inbasket.chartcompletion;

import com.brivitra.inbasket.MessageDetailsFragment;

public class ChartCompletionMessageViewFragment extends MessageDetailsFragment {
    @Override
    protected void onMessageDetailsReady() {
    }

    @Override
    public void onAction() {
    }
}
