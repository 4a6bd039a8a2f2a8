/*
 * Callbacks a scan view exposes: dialog display, field selection and matching, date validation,
 * messages, and the retry, cancel, clear, failure and done outcomes.
 */
package app.barcode.scan;

import android.app.Dialog;

import app.donation.model.BloodType;
import app.donation.model.FieldType;

import java.util.Date;

public interface ScanView {
    void showDialog(Dialog dialog);

    void hideDialog(Dialog dialog);

    void onEntrySelected(FieldType field);

    void onMessage(String message);

    boolean matchesEntry(FieldType field, String value);

    void onRetry();

    void onCancel();

    void onClear();

    void onFailure(BloodType type);

    boolean isDateValid(Date date, boolean withTime);

    void onDone();
}
