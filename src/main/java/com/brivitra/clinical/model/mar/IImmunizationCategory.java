/*
 * A choice of an immunization field (manufacturer, site, ...) as a category data entry lists it:
 * its name.
 */
package com.brivitra.clinical.model.mar;

public interface IImmunizationCategory {
    String getName();
}
