/*
 * An ingredient a scanned product matches in part: the ingredient's ERX ID and why the match is
 * only partial.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class PartialMatchIngredient implements Serializable {
    private String _erxID;
    private PartialMatchReason _reason;

    public PartialMatchIngredient() {
    }

    public PartialMatchIngredient(String erxID, PartialMatchReason reason) {
        _erxID = erxID;
        _reason = reason;
    }

    public String getErxID() {
        return _erxID;
    }

    public PartialMatchReason getReason() {
        return _reason;
    }
}
