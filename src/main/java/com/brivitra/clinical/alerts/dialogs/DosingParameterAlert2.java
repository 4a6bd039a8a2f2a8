/*
 * Explains a mismatch between scanned dosing parameters and the ones on the order. getMessage
 * picks a headline from the validation result flags. getTitle builds the body: the medication
 * name, then for each parameter type its name, the scanned value and, depending on the result, the
 * ordered value and a calculation note, ending with a correction note.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterValidationResults;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;

/**
 * Alerts the user to problems in doses being retrieved by scanning
 */
public class DosingParameterAlert2 extends DosingParameterAlertBase {

    /**
     * Scanned parameters, matched to each type by lookup rather than by position.
     */
    private ArrayList<DosingParameter> dosingParameters;

    /**
     * Parameter types to compare, in display order; also returned by getParameterTypes.
     */
    ArrayList<DosingParameterType> parameterTypes;

    public DosingParameterAlert2(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin, ArrayList<DosingParameter> dosingParameters, ArrayList<DosingParameterType> parameterTypes, DosingParameterValidationResults validationResult, DateFormatter host) {
        super(context, patientSettings, systemSettings, admin, validationResult, host);
        this.admin = admin;
        this.validationResult = validationResult;
        this.host = host;
        this.dosingParameters = dosingParameters;
        this.parameterTypes = parameterTypes;
    }

    @Override
    public ArrayList<DosingParameterType> getParameterTypes() {
        return parameterTypes;
    }

    /** Title2 */
    @Override
    protected String getTitle() {
        MeasurableLocalizer ml = new MeasurableLocalizer(host);

        StringBuilder result = new StringBuilder();
        Medication medication = admin.getMedication();
        result.append(medication.getName());
        result.append("\n\n");

        // There can be multiple dosing parameters.
        for (DosingParameterType type : parameterTypes) {
            // The ordered parameter comes from the medication for the administration instant, and
            // the scanned one is found by type in the scanned list.
            DosingParameter orderedParameter = medication.dosingParameter(type,admin.getInstantAdministered());
            DosingParameter scannedParameter = Admin.getDosingParameterFromList(type, dosingParameters);
            // If either side is missing for any type, the whole body becomes an empty string and
            // the text built so far is dropped.
            if (orderedParameter == null || scannedParameter == null) {
                return "";
            }

            CategoryMeasurable orderedValue = orderedParameter.getMeasurable();
            CategoryMeasurable scannedValue = scannedParameter.getMeasurable();

            result.append(orderedParameter.getDisplayName());
            result.append('\n');

            result.append(context.getString(ResourceIds.dosingScannedValue, ml.getLocalization(scannedValue)));

            // NotOrdered and LoadingDoseNotExpected leave out the ordered-value line; every other
            // result shows it.
            if (validationResult != DosingParameterValidationResults.NotOrdered && validationResult != DosingParameterValidationResults.LoadingDoseNotExpected) {
                result.append('\n');
                result.append(context.getString(ResourceIds.dosingOrderedValue, ml.getLocalization(orderedValue)));
            }
            // Results are combined as bit flags: the calculation note appears when the result
            // shares any bit with Calculation or CalculationNoDose, so one result can show both
            // this note and the ordered line.
            if (((DosingParameterValidationResults.Calculation.getValue() | DosingParameterValidationResults.CalculationNoDose.getValue()) & validationResult.getValue()) != 0) {
                result.append('\n');
                result.append(context.getString(ResourceIds.dosingCalculationNote));
            }
            result.append("\n\n");
        }
        result.append(context.getString(ResourceIds.dosingCorrectionNote));
        // With reasons configured, the correction note is followed by a space and the reason note;
        // otherwise it ends with a period.
        if (hasReasons()) {
            result.append(' ');
            result.append(context.getString(ResourceIds.dosingReasonNote));
        } else {
            result.append('.');
        }

        return result.toString();
    }

    /** Title1 */
    @Override
    protected String getMessage() {

        // TODO: Is only seeing the first match right here?
        if ((validationResult.getValue() & (DosingParameterValidationResults.Overdose.getValue() | DosingParameterValidationResults.LockoutOverdose.getValue())) != 0) {
            // Checks run in order and the first match wins: overdose flags, then underdose flags,
            // then an exact NotOrdered or LoadingDoseNotExpected, then calculation flags. A result
            // carrying both overdose and calculation bits gets the overdose title.
            return context.getString(ResourceIds.dosingOverdoseTitle);
        } else if ((validationResult.getValue() & (DosingParameterValidationResults.Underdose.getValue() | DosingParameterValidationResults.LockoutUnderdose.getValue())) != 0) {
            return context.getString(ResourceIds.dosingUnderdoseTitle);
        } else if (DosingParameterValidationResults.NotOrdered == validationResult) {
            return context.getString(ResourceIds.dosingNotOrderedTitle);
        } else if (DosingParameterValidationResults.LoadingDoseNotExpected == validationResult) {
            return context.getString(ResourceIds.dosingLoadingDoseNotExpectedTitle);
        } else if (((DosingParameterValidationResults.Calculation.getValue() | DosingParameterValidationResults.CalculationNoDose.getValue() ) & validationResult.getValue()) != 0) {
            return context.getString(ResourceIds.dosingCalculationTitle);
        }
        // No headline when the result matches none of the checks above.
        return null;
    }

}
