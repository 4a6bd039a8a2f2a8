/*
 * Runs a record search in a dialog for either departments or device types, chosen by a flag in its
 * arguments, and lists the results through a RecordSelectionAdapter. The adapter reports checks
 * and unchecks here. This class stamps the search type's code into records missing an INI, then
 * forwards to the parent fragment, which must implement DeviceFindingListener. A single selection
 * is forwarded and then closes the dialog. The static helpers build arguments and show or dismiss
 * the one instance kept under the class-name tag.
 */
package com.brivitra.clinical.devicefinding.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.devicefinding.StringResources;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.search.BaseRecordAdapter;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.infrastructure.search.RecordSearchFragment;

import java.util.ArrayList;

/**
 * Fragment to host searching for a record.
 */
public class DeviceFindingDialog extends RecordSearchFragment<Record> implements DeviceFindingListener {

    /**
     * A listener that does nothing, used while no host is attached.
     */
    private static final DeviceFindingListener EMPTY_LISTENER = new DeviceFindingListener() {
        @Override
        public boolean isRecordSelected(Record record) {
            return false;
        }

        @Override
        public void addRecord(Record record) {
            // do nothing
        }

        @Override
        public void removeRecord(Record record) {
            // do nothing
        }

        @Override
        public void onRecordSelected(Record recordDisplayed, int position) {
            // do nothing
        }
    };

    /**
     * Holds the parent fragment between onAttach and onDetach; at other times it is the do-nothing
     * listener, so callbacks never reach a detached host.
     */
    private DeviceFindingListener listener = EMPTY_LISTENER;

    /**
     * Created on first use by getAdapter and reused after that.
     */
    private RecordSelectionAdapter adapter;

    /**
     * Adds the device-type flag that onCreate reads back; without the flag, onCreate falls back to
     * a department search.
     */
    private static Bundle createArgs(ArrayList<Record> selected, boolean deviceTypeSearch) {
        Bundle args = RecordSearchFragment.createArguments(selected, false, true, false);
        args.putBoolean("IsDeviceTypeRecordSearch", deviceTypeSearch);
        return args;
    }

    public static Bundle createDepartmentArgs(ArrayList<Record> selected) {
        return createArgs(selected, false);
    }

    public static Bundle createDeviceTypeArgs(ArrayList<Record> selected) {
        return createArgs(selected, true);
    }

    /**
     * Reuses a dialog already registered under the class-name tag, so args apply only when a new
     * one is created and an existing dialog keeps its old arguments. It shows through the fragment
     * manager when there is no Dialog yet, or re-shows an existing Dialog that is hidden.
     */
    public static void showDialog(FragmentManager fm, Bundle args) {
        DeviceFindingDialog dialog =
                (DeviceFindingDialog) fm.findFragmentByTag(DeviceFindingDialog.class.getName());

        if (dialog == null) {

            dialog = new DeviceFindingDialog();

            // Save any arguments...
            dialog.setArguments(args);
        }

        if (dialog.getDialog() == null) {
            dialog.show(fm, DeviceFindingDialog.class.getName());
        } else if (!dialog.getDialog().isShowing()) {
            dialog.getDialog().show();
        }
    }

    public static void remove(FragmentManager fm) {
        DeviceFindingDialog deviceFindingDialog = (DeviceFindingDialog) fm.findFragmentByTag(DeviceFindingDialog.class.getName());

        if(deviceFindingDialog != null) deviceFindingDialog.dismiss();
    }

    @Override
    public boolean isRecordSelected(Record record) {
        return listener.isRecordSelected(ensureIni(record));
    }

    /**
     * Changes the passed record in place: an empty INI becomes the current search type's code,
     * such as "DEP" or "FDV". It relies on searchType, which onCreate sets.
     */
    private Record ensureIni(Record record) {
        if(TextUtils.isEmpty(record.getINI())) {
            record.setINI(searchType.getCode());
        }
        return record;
    }

    @Override
    protected String getHintText() {
        return getContext().getString(StringResources.searchHint);
    }

    @Override
    protected String getTitleText() {
        return getContext().getString(searchType.getTitleResId());
    }

    @Override
    protected SearchRecords.Request createSearchRequest(String searchText, long maxListSize) {
        return new SearchRecords.Request(searchText, getRecordSearchType(), maxListSize);
    }

    @Override
    protected ProblemRequest getRecordSearchType() {
        return searchType.getSearchType();
    }

    @Override
    protected BaseRecordAdapter<Record> getAdapter() {
        // Passes this dialog as the adapter's listener, which meets the adapter's need for a
        // DeviceFindingListener.
        if(adapter == null) adapter = new RecordSelectionAdapter(getContext(), selectedRecords, this);
        return adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a parent fragment can be the listener; hosting this dialog from an activity or a
        // fragment without the interface throws here.
        if (getParentFragment() != null && getParentFragment() instanceof DeviceFindingListener) {
            listener = (DeviceFindingListener) getParentFragment();
        } else {
            throw new IllegalStateException("Host of " + getClass().getName() + " must implement " + DeviceFindingListener.class.getName());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing flag defaults to false, giving a department search.
        boolean isDeviceTypeSearch = getArguments().getBoolean("IsDeviceTypeRecordSearch", false);
        searchType = isDeviceTypeSearch ? new DeviceTypeSearchType() : new DepartmentSearchType();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = EMPTY_LISTENER;
    }

    @Override
    public void onRecordSelected(Record recordDisplayed, int position) {
        listener.onRecordSelected(recordDisplayed, position);
        // A single selection completes the dialog, so it closes after forwarding.
        dismiss();
    }

    @Override
    public void addRecord(Record record) {
        listener.addRecord(ensureIni(record));
        // Keeps the dialog's own selected list in step so the record is not added twice; equality
        // follows Record.equals.
        if (!selectedRecords.contains(record)) selectedRecords.add(record);
    }

    @Override
    public void removeRecord(Record record) {
        listener.removeRecord(ensureIni(record));
    }

    /**
     * Null until onCreate runs, and set again there whenever the fragment is recreated.
     */
    private SearchTypeOption searchType;
}
