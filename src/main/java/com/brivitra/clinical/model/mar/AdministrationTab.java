/*
 * The tabs of a dose's administration screen.
 */
package com.brivitra.clinical.model.mar;

public enum AdministrationTab {
    Details,
    Flowsheets,
    BloodDetails
}
