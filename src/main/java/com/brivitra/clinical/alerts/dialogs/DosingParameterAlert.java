/*
 * Builds the text of an alert raised when an administration fails one dosing parameter check. The
 * constructor hands the admin, validation result and date formatter to DosingParameterAlertBase
 * and keeps the parameter, the measured value and a preformatted message. getMessage maps the
 * validation result to a headline string that names the parameter. getTitle assembles the
 * multi-line body from the medication name, the measured value, the message and, for calculation
 * failures, a calculation breakdown. The body ends with a prompt whose wording depends on
 * canOverride.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterErrorDetails;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterValidationResults;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;

public class DosingParameterAlert extends DosingParameterAlertBase {
    private DosingParameter dosingParameter;
    private Measurable measurable;
    /**
     * Shown in the body only for results other than NotOrdered and LoadingDoseNotExpected.
     */
    String message;

    public DosingParameterAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin,
                                DosingParameter dosingParameter, String message, DosingParameterValidationResults validationResult, Measurable measurable, DateFormatter host) {
        super(context, patientSettings, systemSettings, admin, validationResult, host);
        this.dosingParameter = dosingParameter;
        this.measurable = measurable;
        this.message = message;
    }

    /**
     * Picks the string resource by validationResult and formats str into it. Each plain result
     * shares a resource with its lockout variant, and Calculation shares one with
     * CalculationNoDose. Any other result yields null.
     */
    private String titleFor(String str) {
        switch (validationResult) {

            case Overdose:
            case LockoutOverdose:
                return context.getString(ResourceIds.overdoseTitle, str);
            case Underdose:
            case LockoutUnderdose:
                return context.getString(ResourceIds.underdoseTitle, str);
            case Calculation:
            case CalculationNoDose:
                return context.getString(ResourceIds.calculationTitle, str);
            case NotOrdered:
                return context.getString(ResourceIds.notOrderedTitle, str);
            case LoadingDoseNotExpected:
                return context.getString(ResourceIds.loadingDoseNotExpectedTitle, str);
            default:
                return null;
        }
    }

    @Override
    public ArrayList<DosingParameterType> getParameterTypes() {
        ArrayList<DosingParameterType> ret = new ArrayList<>();
        ret.add(dosingParameter.getType());
        return ret;
    }

    @Override
    protected String getTitle() {

        MeasurableLocalizer localizer = new MeasurableLocalizer(host);
        // Looks up the medication's parameter of the same type as of the administration instant;
        // it supplies the type and data for the calculation breakdown below.
        DosingParameter dp = admin.getMedication().dosingParameter(dosingParameter.getType(), admin.getInstantAdministered());
        StringBuilder coll = new StringBuilder();
        coll.append(admin.getMedication().getName());
        coll.append('\n');
        coll.append(getContext().getString(ResourceIds.measurableValue, localizer.getLocalization(measurable)));
        coll.append('\n');

        // Don't show the message in not ordered cases
        if (validationResult != DosingParameterValidationResults.NotOrdered &&
                validationResult != DosingParameterValidationResults.LoadingDoseNotExpected) {
            coll.append(message);
            coll.append('\n');
        }

        // Blank line between the header lines and what follows. For a dose-range result the layout
        // is name, value, message, blank, prompt.
        coll.append('\n');

        if (validationResult == DosingParameterValidationResults.Calculation ||
                validationResult == DosingParameterValidationResults.CalculationNoDose) {
            coll.append(DosingParameterErrorDetails.getDosingParameterCalculationDisplay(admin, dp.getType(), dp, true));
            coll.append("\n\n");
        }
        coll.append(getContext().getString(ResourceIds.dosingParameterPrompt));
        // When override is allowed, a space and the override prompt follow the base prompt;
        // otherwise the prompt ends with a period.
        coll.append(canOverride() ? " " + getContext().getString(ResourceIds.dosingParameterOverridePrompt) : ".");
        return coll.toString();
    }

    @Override
    protected String getMessage() {
        return titleFor(dosingParameter.getDisplayName());
    }
}
