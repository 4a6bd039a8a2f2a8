/*
 * One order's administration values sent with a MAR action's advisory request: the order and its
 * medication, doses, frequency, route, dates, rate, the administration time and action, the scan's
 * advisory parameters, the original due time and the ingredients.
 */
package com.brivitra.haiku.resources.bpa;

import com.brivitra.switchboard.Identifier;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds the twenty values one order adds to a MAR advisory request; BpaLoadCommand sends it inside
 * MARBPAParamsIdentifier as part of its request.
 */
public final class OrderParamInfoIdentifier extends Identifier
{
    public final String orderID, erxID;
    public final boolean isTempOrder;
    public final String calculatedAdminDose, calculatedAdminDoseUnit, dose, doseUnit, frequencyID, route;
    public final Date startDate, endDate;
    public final String volume, rate, rateUnit;
    public final Date instant;
    public final String lineNumber, adminAction;
    /**
     * Filled from the constructor's scanParameters argument, so the field name differs from the
     * parameter name.
     */
    public final Map<String, String> BPAScanParameters;
    public final Date originalDueTime;
    public final List<BPAIngredientIdentifier> ingredients;

    public OrderParamInfoIdentifier(String orderID, String erxID, boolean isTempOrder, String calculatedAdminDose,
            String calculatedAdminDoseUnit, String dose, String doseUnit, String frequencyID, String route, Date startDate,
            Date endDate, String volume, String rate, String rateUnit, Date instant, String lineNumber, String adminAction,
            Map<String, String> scanParameters, Date originalDueTime, List<BPAIngredientIdentifier> ingredients)
    {
        // All twenty values go to the base class in the same order as the fields are assigned
        // below, so a new field belongs in both lists and in copy().
        super(orderID, erxID, isTempOrder, calculatedAdminDose, calculatedAdminDoseUnit, dose, doseUnit, frequencyID, route,
                startDate, endDate, volume, rate, rateUnit, instant, lineNumber, adminAction, scanParameters, originalDueTime, ingredients);
        this.orderID = orderID;
        this.erxID = erxID;
        this.isTempOrder = isTempOrder;
        this.calculatedAdminDose = calculatedAdminDose;
        this.calculatedAdminDoseUnit = calculatedAdminDoseUnit;
        this.dose = dose;
        this.doseUnit = doseUnit;
        this.frequencyID = frequencyID;
        this.route = route;
        this.startDate = startDate;
        this.endDate = endDate;
        this.volume = volume;
        this.rate = rate;
        this.rateUnit = rateUnit;
        this.instant = instant;
        this.lineNumber = lineNumber;
        this.adminAction = adminAction;
        this.BPAScanParameters = scanParameters;
        this.originalDueTime = originalDueTime;
        this.ingredients = ingredients;
    }

    @Override
    public String getURI()
    {
        // Only the order ID appears: order 5501 gives order/5501 whatever its dose or time, and a
        // null ID gives order/null.
        return "order/" + orderID;
    }

    @Override
    public OrderParamInfoIdentifier copy()
    {
        // Passes the same Date, map and list objects, so a change to one of them shows in both the
        // original and the copy.
        return new OrderParamInfoIdentifier(orderID, erxID, isTempOrder, calculatedAdminDose, calculatedAdminDoseUnit, dose,
                doseUnit, frequencyID, route, startDate, endDate, volume, rate, rateUnit, instant, lineNumber, adminAction,
                BPAScanParameters, originalDueTime, ingredients);
    }
}
