/*
 * Holds the state that dosing parameter alerts share: the administration, the validation result
 * that decides their wording, and a date formatter for localizing values. It fixes the severity at
 * Critical and draws override reasons from the system's wrong-dose reasons. Subclasses report
 * which parameter types they cover.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterValidationResults;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryList;

import java.util.ArrayList;

public abstract class DosingParameterAlertBase extends AdminAlertBase {
    /**
     * These fields are package-visible, so subclasses in this package read them directly.
     */
    Admin admin;
    DosingParameterValidationResults validationResult;
    DateFormatter host;

    public DosingParameterAlertBase(Context context, PatientSettings pS, SystemSettings sS, Admin admin, DosingParameterValidationResults validationResult, DateFormatter host) {
        super(context, pS, sS);
        this.admin = admin;
        this.validationResult = validationResult;
        this.host = host;
    }

    @Override
    protected void clearReason() {
        super.clearReason();
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getWrongDoseReasons();
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override
    protected void onOverride() {
        super.onOverride();
    }

    /**
     * Each subclass lists the dosing parameter types its alert reports.
     */
    public abstract ArrayList<DosingParameterType> getParameterTypes();
}
