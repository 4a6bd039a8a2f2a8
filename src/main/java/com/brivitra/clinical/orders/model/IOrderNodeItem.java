/*
 * One order of a session as the review shows it: its title, the summary the server gave for it
 * (null until loaded), its formulary status and its e-prescribing state.
 */
package com.brivitra.clinical.orders.model;

public interface IOrderNodeItem {
    String getTitle();

    String getDefinitionID();

    String getSourceOrderID();

    IOrderNodeSummary getOrderSummary();

    String getDoseCalculation();

    int getFormularyStatus();

    String getFormularyStatusText();

    boolean needsCallIn();

    boolean hasErxError();

    boolean isErxErrorFixable();

    String getMainErxWarning();
}
