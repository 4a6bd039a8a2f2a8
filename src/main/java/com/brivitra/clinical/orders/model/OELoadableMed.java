/*
 * A medication that can be loaded into the order entry: its definition, the order it comes from
 * (a reorder), its template and whether it can be ordered here.
 */
package com.brivitra.clinical.orders.model;

public interface OELoadableMed {
    boolean isPatientReported();

    String getAlternativeReorderID();

    String getDisplayERXID();

    String getDisplayName();

    String getMedDefinitionID();

    String getSourceOrderID();

    String getTemplateID();

    boolean isHaikuCallInOnly();

    boolean isOrderable();

    boolean requiresPriorAuthorization();
}
