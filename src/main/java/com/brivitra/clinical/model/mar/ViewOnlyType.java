/*
 * Why an order may only be viewed on the MAR, where the MAR has its own text for it.
 */
package com.brivitra.clinical.model.mar;

public enum ViewOnlyType {
    DontGiveInCurrentEncounter,
    ReorderedInCurrentEncounter
}
