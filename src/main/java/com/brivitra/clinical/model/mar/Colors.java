/*
 * The colours the MAR's system settings give for marking a list row (grey for view-only, amber for
 * a stop to document, until the settings give others).
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.haiku.communication.model.ColorValue;

import java.io.Serializable;

public class Colors implements Serializable {
    private ColorValue readOnly = new ColorValue(0xFF9E9E9E);
    private ColorValue stopActionRequired = new ColorValue(0xFFFFA000);
    private ColorValue completed = new ColorValue(0xFF757575);
    private ColorValue future = new ColorValue(0xFF1976D2);
    private ColorValue discontinued = new ColorValue(0xFFD32F2F);
    private ColorValue mARHold = new ColorValue(0xFF7B1FA2);
    private ColorValue linked = new ColorValue(0xFFE0E0E0);

    /**
     * @return the colour of a row of an order that may only be viewed.
     */
    public ColorValue getReadOnly() {
        return readOnly;
    }

    /**
     * @return the colour of a row of an order whose stop is to be documented.
     */
    public ColorValue getStopActionRequired() {
        return stopActionRequired;
    }

    /**
     * @return the colours of an order's status in its report: completed, future, discontinued,
     *         on MAR hold, and the header of its linked orders.
     */
    public ColorValue getCompleted() {
        return completed;
    }

    public ColorValue getFuture() {
        return future;
    }

    public ColorValue getDiscontinued() {
        return discontinued;
    }

    public ColorValue getMARHold() {
        return mARHold;
    }

    public ColorValue getLinked() {
        return linked;
    }
}
