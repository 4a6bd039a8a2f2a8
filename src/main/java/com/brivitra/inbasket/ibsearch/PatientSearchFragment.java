/*
 * The blank composer's patient line: a search field; typing searches the server's patients after
 * a pause (the patient list's SearchPatients) and a found patient is chosen with a tap (a tap on
 * the chosen one clears it). Text left in the field without a choice is a validation error the
 * composer shows before it sends. The composer hears each change (PatientSearchListener).
 */
package com.brivitra.inbasket.ibsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.R;
import com.brivitra.patientmanagement.patientlist.command.SearchPatients;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

public class PatientSearchFragment extends ComposeSearchFragment {
    public interface PatientSearchListener {
        void onRecipientsChanged();

        void syncRecipientCounts();
    }

    private String patientId = "";
    private String patientName;

    public PatientSearchFragment() {
        super(R.string.ib_patient_label, R.string.ib_patient_not_chosen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientID", "");
            patientName = savedInstanceState.getString("patientName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("patientID", patientId);
        outState.putString("patientName", patientName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showPatient();
        // Once laid out, the composer lines this label up with the recipients' one.
        view.post(() -> {
            PatientSearchListener listener = getListener();
            if (listener != null && getView() != null) {
                listener.syncRecipientCounts();
            }
        });
        return view;
    }

    private PatientSearchListener getListener() {
        return ActivityServiceLocator.find(this, PatientSearchListener.class, false);
    }

    @Override
    void search() {
        new Command<SearchPatients.Request, SearchPatients.Response>(getEpicConnection(), SearchPatients.COMMAND_NAME,
                new SearchPatients.Request(input.getText().toString(), null), SearchPatients.Response.class)
                .beginExecuteWithEvents(this);
    }

    @ServiceName(name = SearchPatients.COMMAND_NAME)
    private void onSearched(Command<SearchPatients.Request, SearchPatients.Response> command) {
        if (results == null || command.hasError() || command.getResponse().getPatients() == null) {
            return;
        }
        results.removeAllViews();
        for (PLPatient found : command.getResponse().getPatients()) {
            results.addView(row(found.getName(), v -> choose(found.getID(), found.getName())));
        }
    }

    private void choose(String id, String name) {
        patientId = id == null ? "" : id;
        patientName = name;
        input.setText("");
        showPatient();
        PatientSearchListener listener = getListener();
        if (listener != null) {
            listener.onRecipientsChanged();
        }
    }

    private void showPatient() {
        selected.removeAllViews();
        if (!patientId.isEmpty()) {
            selected.addView(row(patientName, v -> choose(null, null)));
        }
    }

    public String getPatientId() {
        return patientId;
    }
}
