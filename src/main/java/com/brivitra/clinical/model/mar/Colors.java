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
}
