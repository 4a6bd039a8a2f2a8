/*
 * A pharmacy alert on an order (interaction, critical dose, ...), with its override history by key.
 */
package com.brivitra.clinical.model.interactions;

import java.io.Serializable;
import java.util.HashMap;

public class RxAlert implements Serializable {
    private HashMap<String, RxAlertHxInfo> hxInfo;

    public HashMap<String, RxAlertHxInfo> getHxInfo() {
        return hxInfo;
    }
}
