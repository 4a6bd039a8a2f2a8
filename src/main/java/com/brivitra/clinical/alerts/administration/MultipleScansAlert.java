/*
 * Critical alert raised when the count of scanned packages does not fit the order, worded by the
 * validation result. The counts and product name are fixed at construction. buildMessage composes
 * either the bare text, used for the comment and override, or the text plus a follow-up line, used
 * for the title. Reasons, and with them required input and the Cancel and Accept buttons, apply
 * only to over-scan and under-scan results with a non-empty reason list; every other case gets a
 * single dismiss button.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MultiplePackageValidationResult;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.model.CategoryList;

public class MultipleScansAlert extends AdminAlert {
    MultiplePackageValidationResult result;
    CategoryList reasons;
    String productName;
    /**
     * Counts from the caller are only formatted into text. The package cases that show
     * originalCount show it one lower.
     */
    int originalCount;
    int scannedCount;
    int dispensedCount;

    public MultipleScansAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings,
                              Admin admin, MultiplePackageValidationResult currMultipleScansResult, CategoryList reasons,
                              String productName, int numOriginal, int numScanned, int numDispensed) {

        super(context, patientSettings, systemSettings, admin);

        this.result=currMultipleScansResult;
        this.reasons = reasons;
        this.productName = productName;

        originalCount=numOriginal;

        scannedCount = numScanned;
        dispensedCount = numDispensed;
    }
    /**
     * With getTitle true, the bare text gets a blank line and a follow-up. Over and under scan get
     * the reason or no-reason prompt; the package cases get the multipleScansFollowUp string.
     */
    private String buildMessage(boolean getTitle) {
        final boolean HAS_REASONS = hasReasons();
        final String COMMA_SEPARATOR = getContext().getString(ResourceIds.multipleScansFollowUp);
        switch (result) {
            case OverScan:
                String message = getContext().getString(ResourceIds.overScanText, productName, scannedCount, originalCount);

                if(getTitle)
                    return message + "\n\n" + (HAS_REASONS ? getContext().getString(ResourceIds.overScanReasonText) : getContext().getString(ResourceIds.overScanNoReasonText));
                else
                    return message;
            case UnderScan:
                message = getContext().getString(ResourceIds.underScanText, productName, scannedCount, originalCount);
                if(getTitle)
                    return message + "\n\n" + (HAS_REASONS ? getContext().getString(ResourceIds.underScanReasonText) : getContext().getString(ResourceIds.underScanNoReasonText));
                else
                    return message;
            case DispenseMismatch:
                // Example: numOriginal 3, numScanned 2 and numDispensed 4 format as 2, 2 and 4.
                message = getContext().getString(ResourceIds.dispenseMismatchText, originalCount-1, scannedCount, dispensedCount);
                if(getTitle)
                    return message + "\n\n" + COMMA_SEPARATOR;
                else
                    return message;
            case OriginalIsSinglePackage:
                message = getContext().getString(ResourceIds.originalSinglePackageText);
                if(getTitle)
                    return message + "\n\n" + COMMA_SEPARATOR;
                else
                    return message;
            case ScannedSinglePackage:
                message = getContext().getString(ResourceIds.scannedSinglePackageText, originalCount-1, scannedCount);
                if(getTitle)
                    return message + "\n\n" + COMMA_SEPARATOR;
                else
                    return message;
            // Any other result yields an empty string for the title, comment and override text
            // alike.
            default:
                return "";
        }
    }

    @Override
    protected void addButtons() {
        // Without required input, over and under scan offer only Cancel, while package mismatches
        // show OK. Both buttons give the Cancel result, so dismissing never overrides.
        if (!isInputRequired()) {
            if (result == MultiplePackageValidationResult.OverScan || result == MultiplePackageValidationResult.UnderScan) {
                addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            }
            else {
                addButton(AlertButtonType.OK, AlertResult.Cancel);
            }
        } else {
            // Accept maps to Override, the only non-cancel result this alert offers.
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.Accept, AlertResult.Override);
        }
    }

    @Override
    protected DataRequirement getDataRequirement() {
        return DataRequirement.Required;
    }

    @Override
    protected CategoryList getReasonList() {
        return reasons;
    }

    @Override
    protected boolean hasReasons() {
        // A non-null, non-empty reason list is not enough, because package-mismatch results never
        // take reasons.
        return getReasonList() != null && !getReasonList().getList().isEmpty() &&
                (result == MultiplePackageValidationResult.OverScan || result == MultiplePackageValidationResult.UnderScan);
    }

    @Override
    protected boolean isInputRequired()
    {
        // The result check repeats the one inside hasReasons, so this returns true exactly when
        // hasReasons does.
        if (hasReasons() && (result == MultiplePackageValidationResult.OverScan || result == MultiplePackageValidationResult.UnderScan)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getCommentText() {
        // Both the comment and the override text are the bare message without the follow-up line.
        return buildMessage(false);
    }

    @Override
    protected String getOverrideText() {
        return buildMessage(false);
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.MultipleScansRequired;
    }

    @Override
    protected String getTitle() {
        return buildMessage(true);
    }

    @Override
    protected String getMessage() {
        // The three package results share one package-mismatch message.
        switch (result) {
            case OverScan:
                return getContext().getString(ResourceIds.overScanMessage);
            case UnderScan:
                return getContext().getString(ResourceIds.underScanMessage);
            case DispenseMismatch:
            case OriginalIsSinglePackage:
            case ScannedSinglePackage:
                return getContext().getString(ResourceIds.packageMismatchMessage);
            default:
                return "";
        }
    }

}
