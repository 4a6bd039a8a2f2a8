/*
 * Adds a patient to the patient list being shown: the user searches for patients by name or
 * identifier (SearchPatients), taps one, and the patient is added to the list on the server
 * (AddPatientToList) and to the shared list node, which the list screen takes back from the
 * PatientListEditContext. The new patient's id is returned under "NewlyAddedPatientID" so the list
 * can scroll to it. The legacy intent carries the legacy list's id instead of the node's key.
 */
package com.brivitra.patientmanagement.editpatientlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.patientlist.command.EditPatientList;
import com.brivitra.patientmanagement.patientlist.command.SearchPatients;
import com.brivitra.patientmanagement.patientlist.model.PLList;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;
import com.brivitra.patientmanagement.patientlist.model.PatientListSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A search field, a search button and a result list are built in code, with no layout resource.
 * Each server request runs asynchronously, and its callback hands the finished command back to the
 * activity.
 */
public class AddPatientActivity extends EpicHostActivity implements InvocableObject {

    /**
     * Holds the same string as RemovePatientsActivity's LIST_KEY, so both activities read the
     * node's key from the same extra.
     */
    private static final String LIST_KEY = "EditPatientListKey";
    private static final String LIST_ID = "EditPatientListID";

    /**
     * listKey finds the shared node in PatientListEditContext. listId is the id sent in both
     * server requests: it equals the node's key when started through newIntent, and the legacy
     * list's id when started through newLegacyIntent.
     */
    private String listKey;
    private String listId;
    /**
     * Kept in step with resultNames: showResults fills both in the same order, so list row i is
     * results.get(i) when a row is tapped.
     */
    private final List<PLPatient> results = new ArrayList<>();
    private ArrayAdapter<String> resultNames;
    private final MessageDisplay messenger = new MessageDisplay();

    /**
     * The node's own key serves as both the lookup key and the id sent to the server.
     */
    public static Intent newIntent(Context context, EpicSettings settings, PatientListModel node) {
        return newIntent(context, settings, node, node.getListKey());
    }

    /**
     * Only directory.getListID() is taken from the legacy arguments. The node is still stored and
     * looked up under its own list key.
     */
    public static Intent newLegacyIntent(Context context, EpicSettings settings, PatientListModel node, PLList directory, PatientListSettings listSettings) {
        return newIntent(context, settings, node, directory.getListID());
    }

    private static Intent newIntent(Context context, EpicSettings settings, PatientListModel node, String listId) {
        // Stored before the activity starts so that onPatientAdded can find the node. A node
        // already stored under the same key is replaced.
        settings.sharedObject(PatientListEditContext.class).putNode(node.getListKey(), node);
        Intent intent = new Intent(context, AddPatientActivity.class);
        intent.putExtra(LIST_KEY, node.getListKey());
        intent.putExtra(LIST_ID, listId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listKey = getIntent().getStringExtra(LIST_KEY);
        listId = getIntent().getStringExtra(LIST_ID);
        setTitle(PatientManagementStrings.addPatientTitle);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText searchText = new EditText(this);
        searchText.setHint(PatientManagementStrings.addPatientSearchHint);
        Button searchButton = new Button(this);
        searchButton.setText(PatientManagementStrings.addPatientSearch);
        ListView resultList = new ListView(this);
        resultNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList.setAdapter(resultNames);
        layout.addView(searchText);
        layout.addView(searchButton);
        // Height 0 with weight 1 lets the result list take all the height left below the field and
        // the button.
        layout.addView(resultList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a query of only spaces becomes empty and is not sent.
                search(searchText.getText().toString().trim());
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addPatient(results.get(position));
            }
        });
    }

    private void search(String text) {
        // An empty query returns early and leaves the previous results on screen.
        if (text.isEmpty()) {
            return;
        }
        Command<SearchPatients.Request, SearchPatients.Response> command = new Command<>(getEpicConnection(),
                SearchPatients.COMMAND_NAME, new SearchPatients.Request(text, listId), SearchPatients.Response.class);
        command.beginExecute(this, new ServiceCallback<SearchPatients.Request, SearchPatients.Response, AddPatientActivity>() {
            @Override
            public void didFinish(AddPatientActivity activity, Command<SearchPatients.Request, SearchPatients.Response> command) {
                activity.showResults(command);
            }
        });
    }

    private void showResults(Command<SearchPatients.Request, SearchPatients.Response> command) {
        // Both lists are cleared before refilling so their positions stay aligned. A failed
        // request therefore leaves the list empty, without showing the no-results message.
        results.clear();
        resultNames.clear();
        // A missing patients array counts as no matches.
        if (command.getError() == null && command.getResponse().getPatients() != null) {
            results.addAll(Arrays.asList(command.getResponse().getPatients()));
        }
        for (PLPatient patient : results) {
            resultNames.add(patient.getName());
        }
        // The no-results message appears only after a request that succeeded and returned nothing.
        if (command.getError() == null && results.isEmpty()) {
            messenger.showMessage(this, getString(PatientManagementStrings.addPatientNoResults));
        }
    }

    private void addPatient(final PLPatient patient) {
        Command<EditPatientList.Request, EditPatientList.Response> command = new Command<>(getEpicConnection(),
                EditPatientList.ADD_COMMAND_NAME, new EditPatientList.Request(listId, patient.getID()), EditPatientList.Response.class);
        command.beginExecute(this, new ServiceCallback<EditPatientList.Request, EditPatientList.Response, AddPatientActivity>() {
            @Override
            public void didFinish(AddPatientActivity activity, Command<EditPatientList.Request, EditPatientList.Response> command) {
                activity.onPatientAdded(patient, command);
            }
        });
    }

    private void onPatientAdded(PLPatient patient, Command<EditPatientList.Request, EditPatientList.Response> command) {
        // On a request error the method returns at once: the activity stays open, and this method
        // shows no message.
        if (command.getError() != null) {
            return;
        }
        // A refusal from the server shows the server's own message and keeps the activity open so
        // the user can pick again.
        if (!command.getResponse().getSuccess()) {
            messenger.showMessage(this, command.getResponse().getMessage());
            return;
        }
        PatientListModel node = getEpicSettings().sharedObject(PatientListEditContext.class).getNode(listKey);
        // The index check keeps a patient from being added to the node twice. For example, a total
        // of 20 becomes 21 only if the patient was not already listed. With no stored node, the
        // node is skipped but the result is still returned.
        if (node != null && node.indexOfPatient(patient.getID()) < 0) {
            node.getPatients().add(patient);
            node.setTotalNumberOfItems(node.getTotalNumberOfItems() + 1);
        }
        Intent data = new Intent();
        // The list screen reads this extra to scroll to the new patient.
        data.putExtra("NewlyAddedPatientID", patient.getID());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        messenger.dismiss();
        super.onDestroy();
    }
}
