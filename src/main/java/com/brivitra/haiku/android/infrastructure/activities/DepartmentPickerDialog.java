/*
 * The department picker of the home drawer and of the login's department step: lists the
 * departments the user can log in to (SearchRecords for LoginDepartmentSelection), sets the chosen
 * one on the server (SetDepartment) and hands it, with the server's reply, to its activity (Host).
 * A failed list or a failed change shows the error and closes the picker.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.command.SetDepartment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import java.util.ArrayList;
import java.util.List;

public class DepartmentPickerDialog extends BaseDialogFragment<Object> {
    public static final String TAG = DepartmentPickerDialog.class.getName();

    /** The activity the picker serves: it hears of the department the server set. */
    public interface Host {
        /**
         * The activity that shows the picker must implement this interface; otherwise the cast in
         * setDepartment's callback throws ClassCastException when the server replies.
         */
        void onDepartmentSelected(DepartmentRecord department, SetDepartment.Response response);
    }

    /**
     * Holds one entry for each adapter row, in the same order, so the index the list tap reports
     * selects the matching record.
     */
    private final List<Record> departments = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter starts empty, and showDepartments fills it once the search returns.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        return new AlertDialog.Builder(requireContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tap index comes from the adapter, which was filled in step with
                        // departments.
                        setDepartment(departments.get(which));
                    }
                })
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Searches with empty text for the login department selection, so the request asks for
        // every department of that kind rather than a match. It runs in onCreate, which the
        // fragment lifecycle calls before onCreateDialog.
        Command<SearchRecords.Request, SearchRecords.Response> command = getActivityHost().getEpicConnection().createCommand(
                SearchRecords.COMMAND_NAME, new SearchRecords.Request("", ProblemRequest.LoginDepartmentSelection), SearchRecords.Response.class);
        // The fragment is the callback's owner, and the callback acts through the owner argument
        // instead of capturing the fragment.
        command.beginExecute(this, new ServiceCallback<SearchRecords.Request, SearchRecords.Response, DepartmentPickerDialog>() {
            @Override
            public void didFinish(DepartmentPickerDialog owner, Command<SearchRecords.Request, SearchRecords.Response> command) {
                if (command.hasError()) {
                    // A failed search shows its message and closes the picker, so the user is not
                    // left with an empty list.
                    owner.fail(command.getError().getMessage());
                } else {
                    owner.showDepartments(command.getResponse().getRecords());
                }
            }
        });
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached. The cast
     * also needs the activity to be a HaikuActivity.
     */
    private HaikuActivity getActivityHost() {
        return (HaikuActivity) requireActivity();
    }

    private void showDepartments(List<Record> records) {
        // Both lists are cleared before refilling so that an index keeps matching. An empty result
        // leaves an empty list.
        departments.clear();
        departments.addAll(records);
        adapter.clear();
        for (Record record : records) {
            adapter.add(record.getDisplayName());
        }
    }

    private void setDepartment(Record record) {
        // Built before the request starts and made final, so the callback hands the activity
        // exactly the department that was tapped.
        final DepartmentRecord department = new DepartmentRecord(record.getRecordID(), record.getDisplayName());
        // The activity owns the command rather than the dialog, because tapping an AlertDialog
        // adapter row dismisses the dialog. The reply therefore still reaches the activity after
        // the picker has closed.
        SetDepartment.createCommand(getActivityHost().getEpicConnection(), department.getID()).beginExecute(getActivityHost(),
                new ServiceCallback<SetDepartment.Request, SetDepartment.Response, HaikuActivity>() {
                    @Override
                    public void didFinish(HaikuActivity owner, Command<SetDepartment.Request, SetDepartment.Response> command) {
                        if (command.hasError()) {
                            // On error, only the message appears and the Host is not called, so
                            // the activity keeps its earlier department.
                            Toast.makeText(owner, command.getError().getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            ((Host) owner).onDepartmentSelected(department, command.getResponse());
                        }
                    }
                });
    }

    private void fail(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
        // Allowing state loss lets the picker close even when the search reply arrives after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }
}
