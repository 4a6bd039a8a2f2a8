/*
 * One earlier override of a pharmacy alert: who overrode it and when, with the reason and comment
 * given. The user and reason are written as the server gives them (lines separated by "\n").
 */
package com.brivitra.clinical.model.interactions;

import java.io.Serializable;

public class RxAlertHxInfo implements Serializable {
    private String overrideUser;
    private String overrideInstant;
    private String overrideReason;
    private String overrideComment;

    public String getOverrideUser() {
        return overrideUser;
    }

    public String getOverrideInstant() {
        return overrideInstant;
    }

    public String getOverrideReason() {
        return overrideReason;
    }

    public String getOverrideComment() {
        return overrideComment;
    }
}
