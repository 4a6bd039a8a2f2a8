/*
 * The chat's patient above a conversation (or a draft's participants): the patient's name, and a
 * tap that asks the screen (its OpenPatientListener) to open the patient; a draft's patient is
 * shown without the tap.
 */
package com.brivitra.clinical.securechat.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.PatientContext;

public class ConversationSummaryFragment extends Fragment {
    public interface OpenPatientListener {
        void onOpenPatient(Patient patient);
    }

    /**
     * Fragment recreation uses this no-argument constructor; isDraft still comes back because it
     * lives in the arguments Bundle.
     */
    public ConversationSummaryFragment() {
    }

    /**
     * isDraft goes into the arguments rather than a field, so it survives recreation.
     */
    public ConversationSummaryFragment(boolean isDraft) {
        Bundle args = new Bundle();
        args.putBoolean("isDraft", isDraft);
        setArguments(args);
    }

    /**
     * Returns the patient only when the parent fragment implements PatientContext, and null
     * otherwise.
     */
    private Patient getPatient() {
        Fragment parent = getParentFragment();
        return parent instanceof PatientContext ? ((PatientContext) parent).getPatient() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView patientView = new TextView(inflater.getContext());
        // Converts 8 dp to pixels; at density 2.0 the padding is 16 px.
        int padding = (int) (inflater.getContext().getResources().getDisplayMetrics().density * 8);
        patientView.setPadding(padding, padding, padding, padding);
        Patient patient = getPatient();
        // The name is read once when the view is created, so a patient set later does not appear
        // until the view is recreated.
        patientView.setText(patient == null ? "" : patient.getName());
        boolean isDraft = getArguments() != null && getArguments().getBoolean("isDraft");
        if (!isDraft) {
            patientView.setOnClickListener(v -> {
                // The patient is read again at tap time. The tap does nothing when there is no
                // patient or the activity does not implement OpenPatientListener.
                Patient shown = getPatient();
                if (shown != null && getActivity() instanceof OpenPatientListener) {
                    ((OpenPatientListener) getActivity()).onOpenPatient(shown);
                }
            });
        }
        return patientView;
    }
}
