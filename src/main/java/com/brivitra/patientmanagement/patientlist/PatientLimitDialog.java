/*
 * Tells the user that the patient list holds as many patients as it can show: the message given
 * in its arguments, with an OK button.
 */
package com.brivitra.patientmanagement.patientlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientmanagement.PatientManagementStrings;

public class PatientLimitDialog extends DialogFragment {

    private static final String MESSAGE = "PatientLimitDialogMessage";

    public static Bundle createArguments(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(PatientManagementStrings.ok, null)
                .create();
    }
}
