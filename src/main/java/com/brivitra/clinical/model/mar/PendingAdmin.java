/*
 * A pended admin to open: its order, the instant it is for (written as seconds, as a deep link
 * gives it) and the administration line.
 */
package com.brivitra.clinical.model.mar;

import android.text.TextUtils;

import com.brivitra.util.EpochDateUtils;

import java.io.Serializable;
import java.util.Date;

public class PendingAdmin implements Serializable {
    private final String line;
    private final String instantTaken;
    private final String orderId;

    public PendingAdmin(String line, String instantTaken, String orderId) {
        this.line = line;
        this.instantTaken = instantTaken;
        this.orderId = orderId;
    }

    public String getLine() {
        return line;
    }

    public String getOrderId() {
        return orderId;
    }

    public Date getInstantTaken() {
        return TextUtils.isEmpty(instantTaken) ? null : EpochDateUtils.parseZonedTime(instantTaken).getTime();
    }
}
