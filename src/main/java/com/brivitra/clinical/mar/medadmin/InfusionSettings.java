/*
 * Immutable snapshot of an infusion's name, action, dose, rate and duration. The constructor
 * builds new Dose, Rate and Duration objects from its arguments instead of keeping the caller's
 * instances.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.Duration;
import com.brivitra.clinical.model.mar.Rate;

import java.io.Serializable;

public final class InfusionSettings implements Serializable
{
    public final String name;
    public final Action action;
    public final Dose dose;
    public final Rate rate;
    public final Duration duration;

    public InfusionSettings(String name, Action action, Dose dose, Rate rate, Duration duration)
    {
        this.name = name;
        this.action = action;
        this.dose = new Dose(dose);
        this.rate = new Rate(rate);
        this.duration = new Duration(duration);
    }
}
