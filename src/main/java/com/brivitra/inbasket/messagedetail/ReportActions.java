/*
 * A message screen whose report lists orders: choosing one opens its results.
 */
package com.brivitra.inbasket.messagedetail;

public interface ReportActions {
    void openResultsFor(String ordID, String ordName);
}
