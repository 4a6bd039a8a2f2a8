/*
 * Removes patients from the patient list being shown: the list's own patients (not those a system
 * list brought in) are offered with check boxes, and the checked ones are removed from the list on
 * the server (RemovePatientsFromList) and from the shared list node, which the list screen takes
 * back from the PatientListEditContext.
 */
package com.brivitra.patientmanagement.editpatientlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A check-box list and a remove button are built in code, with no layout resource. Only the shared
 * node supplies the patients, so no server request is made until the remove button is tapped.
 */
public class RemovePatientsActivity extends EpicHostActivity implements InvocableObject {

    /**
     * Holds the same string as AddPatientActivity's LIST_KEY.
     */
    private static final String LIST_KEY = "EditPatientListKey";

    private String listKey;
    /**
     * Holds the offered patients in display order, so list position i is removable.get(i);
     * patients from a system list are left out of both this list and the rows shown.
     */
    private final List<PLPatient> removable = new ArrayList<>();
    private ListView patientList;
    private final MessageDisplay messenger = new MessageDisplay();

    public static Intent newIntent(Context context, EpicSettings settings, PatientListModel node) {
        // The node must be stored here before the activity starts: onCreate and onPatientsRemoved
        // both look it up by the key in the intent.
        settings.sharedObject(PatientListEditContext.class).putNode(node.getListKey(), node);
        Intent intent = new Intent(context, RemovePatientsActivity.class);
        intent.putExtra(LIST_KEY, node.getListKey());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listKey = getIntent().getStringExtra(LIST_KEY);
        setTitle(PatientManagementStrings.removePatientsTitle);

        List<String> names = new ArrayList<>();
        // With no stored node, the list shows no rows and nothing can be removed.
        PatientListModel node = getNode();
        if (node != null) {
            for (PLPatient patient : node.getPatients()) {
                if (!patient.getFromSystemList()) {
                    removable.add(patient);
                    names.add(patient.getName());
                }
            }
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        patientList = new ListView(this);
        patientList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        patientList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button removeButton = new Button(this);
        removeButton.setText(PatientManagementStrings.removePatientsButton);
        layout.addView(patientList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(removeButton);
        setContentView(layout);

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChecked();
            }
        });
    }

    private PatientListModel getNode() {
        return getEpicSettings().sharedObject(PatientListEditContext.class).getNode(listKey);
    }

    private void removeChecked() {
        final List<String> ids = new ArrayList<>();
        // Positions come from the list view and are mapped back through removable. For example,
        // checking rows 0 and 2 sends the ids of removable.get(0) and removable.get(2).
        SparseBooleanArray checked = patientList.getCheckedItemPositions();
        for (int i = 0; i < removable.size(); i++) {
            if (checked.get(i)) {
                ids.add(removable.get(i).getID());
            }
        }
        // With nothing checked, no request is sent.
        if (ids.isEmpty()) {
            return;
        }
        Command<EditPatientList.Request, EditPatientList.Response> command = new Command<>(getEpicConnection(),
                EditPatientList.REMOVE_COMMAND_NAME, new EditPatientList.Request(listKey, ids.toArray(new String[0])), EditPatientList.Response.class);
        command.beginExecute(this, new ServiceCallback<EditPatientList.Request, EditPatientList.Response, RemovePatientsActivity>() {
            @Override
            public void didFinish(RemovePatientsActivity activity, Command<EditPatientList.Request, EditPatientList.Response> command) {
                activity.onPatientsRemoved(ids, command);
            }
        });
    }

    private void onPatientsRemoved(List<String> ids, Command<EditPatientList.Request, EditPatientList.Response> command) {
        // On a request error the activity stays open, and this method shows no message.
        if (command.getError() != null) {
            return;
        }
        // A refusal from the server shows its message and keeps the activity open with the boxes
        // still checked.
        if (!command.getResponse().getSuccess()) {
            messenger.showMessage(this, command.getResponse().getMessage());
            return;
        }
        PatientListModel node = getNode();
        if (node != null) {
            for (String id : ids) {
                node.removePatient(id);
            }
            // The total drops by the number of ids sent; for example, three checked patients take
            // a total of 40 down to 37.
            node.setTotalNumberOfItems(node.getTotalNumberOfItems() - ids.size());
        }
        // Sets RESULT_OK with no data; the list screen gets the changed node back from
        // PatientListEditContext.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        messenger.dismiss();
        super.onDestroy();
    }
}
