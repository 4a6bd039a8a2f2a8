/*
 * The tabs of a dose's administration screen, in the order they are listed.
 */
package com.brivitra.clinical.model.mar;

public enum AdministrationTab {
    AdministrationDetails,
    OrderDetails,
    AdministrationInstructions,
    Flowsheets,
    LinkedLines,
    Immunizations,
    ImmunizationQuestions,
    BloodDetails
}
