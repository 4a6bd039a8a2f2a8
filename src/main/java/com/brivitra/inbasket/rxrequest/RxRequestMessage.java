/*
 * A prescription refill request as the legacy service sends it: the message, its list summary
 * an RxRequest.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.inbasket.CommandDescriptor;

public class RxRequestMessage extends CommandDescriptor<RxRequest> {
    @Override
    protected Class<RxRequest> getMessageSummaryClass() {
        return RxRequest.class;
    }
}
