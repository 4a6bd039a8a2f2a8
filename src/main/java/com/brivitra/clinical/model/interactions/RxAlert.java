/*
 * A pharmacy alert on an order (interaction, critical dose, ...), with its override history by key
 * and what an override of it asks for (reason, comment).
 */
package com.brivitra.clinical.model.interactions;

import com.brivitra.clinical.model.mar.RxAlertOverrideRequirement;

import java.io.Serializable;
import java.util.HashMap;

public class RxAlert implements Serializable {
    private HashMap<String, RxAlertHxInfo> hxInfo;
    private RxAlertOverrideRequirement overrideRequirement;

    public HashMap<String, RxAlertHxInfo> getHxInfo() {
        return hxInfo;
    }

    public RxAlertOverrideRequirement getOverrideRequirement() {
        return overrideRequirement;
    }
}
