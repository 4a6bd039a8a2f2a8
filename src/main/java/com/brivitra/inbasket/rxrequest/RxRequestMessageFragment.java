/*
 * A refill request opened from its folder: the message's details (the pharmacy as sender,
 * recipients, subject, text, patient) and its commands, as the legacy message screens show them.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.LegacyMessageFragment;
import com.brivitra.inbasket.model.MessageBuilder;

public class RxRequestMessageFragment extends LegacyMessageFragment<RxRequest, RxRequestMessage> {
    @Override
    public int getLayoutId() {
        return InBasketLayouts.layoutMessageDetailsLayout;
    }

    /** The asking pharmacy as the sender, the recipients, the subject and the request's text. */
    @Override
    protected void initViews() {
        if (getMessage() == null) {
            return;
        }
        String body = getMessage().getBody();
        bindDetailsToRoot(new MessageBuilder().setSenderName(getMessageSummary().getPharmacyName())
                .setToDescription(getMessage().getToDescription()).setCcDescription(getMessage().getCcDescription())
                .setSubject(getMessageSummary().getSubject()).setBody(body == null ? null : TextHelper.brToNewline(body)).build());
        super.initViews();
    }
}
