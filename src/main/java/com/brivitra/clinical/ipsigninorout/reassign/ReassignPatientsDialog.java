/*
 * Picks the provider the selected patients of the reassign screen go to: a search of the sign-in
 * providers. The choice, or the dialog going away without one, is told to the parent fragment
 * (a PrefListAdapterListener).
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brivitra.clinical.ipsigninorout.StringResources;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import java.util.ArrayList;

public final class ReassignPatientsDialog extends GoalViewHolder<Record> {
    private static final String PATIENTS = "ReassignPatientsDialog.patients";

    public interface PrefListAdapterListener {
        void onProviderSelected(Record provider);

        void onPatientsDialogDismissed();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** Arguments for the given patients (their IDs): a provider search while typing. */
        public Bundle create(ArrayList<String> patientIds) {
            Bundle args = GoalViewHolder.buildArguments(ProblemRequest.IPSignInProviderTeam, true, null, false);
            args.putStringArrayList(PATIENTS, patientIds);
            return args;
        }
    }

    private boolean chosen;

    @Override
    protected String getHintText() {
        return getString(StringResources.provider_search_hint);
    }

    @Override
    public void onRecordSelected(Record record) {
        super.onRecordSelected(record);
        chosen = true;
        PrefListAdapterListener listener = ActivityServiceLocator.findCallback(this, PrefListAdapterListener.class);
        if (listener != null) {
            listener.onProviderSelected(record);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PrefListAdapterListener listener = ActivityServiceLocator.findCallback(this, PrefListAdapterListener.class);
        if (!chosen && listener != null) {
            listener.onPatientsDialogDismissed();
        }
    }
}
