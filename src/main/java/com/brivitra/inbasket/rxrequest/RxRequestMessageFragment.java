/*
 * A refill request opened from its folder: the message's details (sender, recipients, subject,
 * patient) and its commands, as the legacy message screens show them.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.LegacyMessageFragment;
import com.brivitra.inbasket.model.MessageItem;

public class RxRequestMessageFragment extends LegacyMessageFragment<MessageItem, RxRequest> {
    @Override
    public int getLayoutId() {
        return InBasketLayouts.layoutMessageDetailsLayout;
    }
}
