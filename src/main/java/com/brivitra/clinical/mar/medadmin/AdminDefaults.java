/*
 * Mutable holder for an administration's default dose, rate, duration, action, immunization
 * defaults and default source, with a hasDefaults flag.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.Duration;
import com.brivitra.clinical.model.mar.ImmDefaults;
import com.brivitra.clinical.model.mar.Rate;

public final class AdminDefaults
{
    public boolean hasDefaults;

    public Dose dose;

    public Rate rate;

    public Duration duration;

    public Action action;

    public ImmDefaults immunizationDefaults;

    /** The dosing parameters and back calculations the validator ended with (PCA). */
    public BackCalculationState backCalculationState;
    /** The scanned amount is part of a package. */
    public boolean isPartialPackage;
}
