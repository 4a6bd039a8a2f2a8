/*
 * Launches the orders activity once for the host activity's patient, and closes the host when the
 * orders activity returns. On first activity creation it checks that a patient exists and is up to
 * date, then starts OrdersActivity with the patient, encounter, open-patient source and order
 * settings as extras. A saved flag keeps a recreated fragment from launching a second time. An
 * out-of-date patient gets a non-cancelable dialog whose OK button closes the host.
 */
package com.brivitra.clinical.orders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.clinical.orders.model.OrderSettings;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.communication.session.LoginOrderSettingsHolder;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

/**
 * Fragment for launching the Orders Activity.
 */
public class OrdersLauncherFragment extends FragmentContainer implements PatientContext {
    /**
     * Set before the readiness check, so a failed check is not retried either. Restored in
     * onCreate.
     */
    private boolean hasLaunchedOrders;

    /**
     * Has side effects on failure: a missing patient finishes the host activity, and an outdated
     * patient shows the dialog.
     */
    private boolean isPatientReady() {
        if (getPatient() == null) {
            getHaikuActivity().finish();
            return false;
        }

        if (!getPatient().isUpToDate()) {
            showOutOfDateDialog();
            return false;
        }

        return true;
    }

    private void showOutOfDateDialog() {
        // Looked up by tag so a dialog restored after recreation is not shown a second time.
        DialogFragment outOfDatePatientDialog =
                (DialogFragment) getChildFragmentManager().findFragmentByTag(OutOfDatePatientDialog.TAG);
        if (outOfDatePatientDialog == null) {
            outOfDatePatientDialog = new OutOfDatePatientDialog();
            outOfDatePatientDialog.setArguments(OutOfDatePatientDialog.createDialogArguments(getContext()));
            outOfDatePatientDialog.show(getChildFragmentManager(), OutOfDatePatientDialog.TAG);
        }
    }

    /**
     * The host activity must implement PatientContext; these three getters delegate to it.
     */
    @Override
    public Encounter getEncounter() {
        return ((PatientContext) getHaikuActivity()).getEncounter();
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return ((PatientContext) getHaikuActivity()).getOriginalOpenPatientSource();
    }

    @Override
    public Patient getPatient() {
        return ((PatientContext) getHaikuActivity()).getPatient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.hasLaunchedOrders) {
            return;
        }
        this.hasLaunchedOrders = true;
        if (isPatientReady()) {
            Intent intent = new Intent(getContext(), OrdersActivity.class);
            intent.putExtra("Patient", getPatient());
            intent.putExtra("Encounter", getEncounter());
            intent.putExtra("OpenPatientSource", getOriginalOpenPatientSource());
            intent.putExtra("OrderSettings",
                    new OrderSettings(getEpicContext().sharedObject(LoginOrderSettingsHolder.class).getOrderSettings()));
            // This request code is matched in onActivityResult.
            startActivityForResult(intent, 30579);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancel, finishes the host activity.
        if (requestCode == 30579) {
            getHaikuActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False on first creation, and restored from the saved state on recreation.
        this.hasLaunchedOrders = savedInstanceState != null
                && savedInstanceState.getBoolean("AlreadyLaunchedOrdersActivity");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("AlreadyLaunchedOrdersActivity", this.hasLaunchedOrders);
    }


    public static class OutOfDatePatientDialog extends AlertDialogFragment {
        private static final String TAG = OutOfDatePatientDialog.class.getName();

        private static Bundle createDialogArguments(Context context) {
            return AlertDialogFragment.createArguments(
                    context.getString(OrderStrings.patient_out_of_date_title), context.getString(OrderStrings.patient_out_of_date_message), true);
        }

        @Override
        protected void configureDialog(AlertDialog.Builder builder) {
            // Not cancelable, so OK is the only way out, and it finishes the host activity.
            builder.setCancelable(false);
            builder.setPositiveButton(OrderStrings.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getHaikuActivity().finish();
                        }
                    });
        }
    }
}
