/*
 * The small picture of a participant beside the conversation's messages (who read up to a
 * message, who is typing).
 */
package com.brivitra.clinical.securechat.core;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.haiku.android.infrastructure.view.InitialsView;

public class ReadReceiptInitialsView extends InitialsView {
    public ReadReceiptInitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
