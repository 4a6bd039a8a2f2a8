/*
 * A pended admin to open: its order, the instant it is for (written as seconds) and the
 * administration line. A deep link names a pending admin by its order and line (the pending list
 * matches the link's admins by order and line), so the instant comes first and the link leaves it out.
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

    public PendingAdmin(String instantTaken, String line, String orderId) {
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
