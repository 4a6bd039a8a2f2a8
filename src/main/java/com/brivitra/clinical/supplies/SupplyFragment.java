/*
 * The supplies page of an open patient's encounter: it loads the supply settings
 * (LoadSettings), then the supplies already documented (LoadPickLists, grouped by supply), and
 * lists them with the items added in this session (SupplyListAdapter, this fragment as its
 * PickListView). A scanned barcode is matched on the server (MatchBarcode): its item is added, or
 * the user picks among the matched supplies (SupplyPickDialog); the search button finds a supply
 * (SupplySearchDialog) and adds it with one used. Save documents the new items
 * (SavePickListItems); editing a documented item opens its usage (SupplyUsageDialog) and saves
 * it as an edit; a documented item removed past its undo is deleted (DeletePickListItems).
 * After each change on the server the page loads again.
 */
package com.brivitra.clinical.supplies;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.supplies.command.DeletePickListItems;
import com.brivitra.clinical.supplies.command.DisplayMessage;
import com.brivitra.clinical.supplies.command.LoadPickLists;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.MatchBarcode;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.clinical.supplies.command.SavePickListItems;
import com.brivitra.clinical.supplies.picklist.view.PickListView;
import com.brivitra.clinical.supplies.search.SupplySearchDialog;
import com.brivitra.clinical.supplies.view.SupplyListAdapter;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.command.Supply;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.rover.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The fragment is the delegate of every command it sends, so commandDidFinish receives all replies
 * and tells them apart by the type of response.
 */
public class SupplyFragment extends BaseFragment<Object, Object> implements PickListView, BarcodeScanInterface,
        SupplyPickDialog.SupplyPickListener, SupplyUsageDialog.UsageDialogListener, ResponseDelegate<Object, Object> {

    /**
     * Created in onCreateView; every later method uses it without a null check, so none may run
     * before the view exists.
     */
    private SupplyListAdapter adapter;
    /**
     * Null until LoadSettings succeeds; while null, scans are ignored, and the search dialog can
     * receive null.
     */
    private LoadSettings.Response settings;
    /**
     * Barcodes already sent for matching on this page; each match request gets a copy of the
     * earlier ones.
     */
    private final ArrayList<String> previousScans = new ArrayList<>();
    /**
     * The dialog showDialog opened, so that opening another dismisses it first.
     */
    private Dialog dialog;
    /**
     * Set by removeItem; onSaveRequested and onChanged act on it, so they depend on removeItem
     * having run first.
     */
    private PickListItem editedItem;

    private PatientContext getPatientContext() {
        return (PatientContext) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.supply_fragment, container, false);
        // Starts with an empty group list; the documented items arrive later through
        // LoadPickLists.
        adapter = new SupplyListAdapter(inflater.getContext(), new SupplyGroupList(), getHaikuApplication().getLocaleSettings(), this);
        // The layout's root must be a CoordinatorLayout, or this cast throws.
        adapter.setCoordinatorLayout((CoordinatorLayout) content);
        RecyclerView list = content.findViewById(R.id.supplyFragmentList);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        ((StickyHeaderLayout) content.findViewById(R.id.supplyStickyLayout)).setAdapter(adapter);
        // Settings are read at click time, so a tap before LoadSettings returns passes null.
        content.findViewById(R.id.supplySearchButton).setOnClickListener(v ->
                SupplySearchDialog.show(getChildFragmentManager(), new ArrayList<Supply>(), settings));
        content.findViewById(R.id.supplySaveButton).setOnClickListener(v -> {
            if (canSave()) {
                // The false edit flag lets commandDidFinish clear the new items once the save
                // succeeds.
                SavePickListItems.saveWithDelegate(this, getEpicConnection(), getPatientContext(), adapter.getNewItems(), false, this);
            }
        });
        // The content must be set before the base class builds the root view that wraps it.
        setContentView(content);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        load();
        return root;
    }

    /**
     * One load is two requests in order: LoadSettings here, then LoadPickLists when its reply
     * arrives in commandDidFinish, which finally shows the content.
     */
    private void load() {
        showProgressBar();
        LoadSettings.load(this, getEpicConnection(), getPatientContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BarcodeReader.startReceivingBarcodes(this);
    }

    @Override
    public void onPause() {
        // Scans are received only between onResume and onPause.
        BarcodeReader.stopReceivingBarcodes();
        super.onPause();
    }

    @Override
    public void barcodeReceived(String barcode) {
        if (settings == null || isReadOnly()) {
            return;
        }
        // The list is copied and the barcode added after the request, so it never appears in its
        // own list: scanning A then B sends [] for A and [A] for B.
        MatchBarcode.match(this, getEpicConnection(), barcode, getPatientContext(), new ArrayList<>(previousScans), this);
        previousScans.add(barcode);
    }

    @Override
    public void commandDidFinish(CallContext context, Command<?, ?> command) {
        // Any error ends handling here, so a failed LoadSettings never starts LoadPickLists.
        if (command.hasError()) {
            showError(command.getError());
            return;
        }
        Object response = command.getResponse();
        // Checked before the other types, so an unsuccessful DisplayMessage from any command is
        // shown as a dialog and no reload follows; a successful one falls through to the reload at
        // the end.
        if (response instanceof DisplayMessage && !((DisplayMessage) response).getSuccess()) {
            showDialog(new AlertDialog.Builder(getContext()).setTitle(((DisplayMessage) response).getTitle())
                    .setMessage(((DisplayMessage) response).getMessage()).setPositiveButton(android.R.string.ok, null).create());
            showContent();
        } else if (response instanceof LoadSettings.Response) {
            // Stored before LoadPickLists starts, so scans are accepted from here on.
            settings = (LoadSettings.Response) response;
            adapter.setSettings(settings);
            LoadPickLists.load(this, getEpicConnection(), getPatientContext(), this);
        } else if (response instanceof LoadPickLists.Response) {
            adapter.setExistingItems(SupplyGroupList.fromItems(((LoadPickLists.Response) response).getItems()));
            adapter.notifyDataSetChanged();
            showContent();
            // A hosting SuppliesHostFragment is told as well, so it stops showing its own
            // progress.
            if (getParentFragment() instanceof SuppliesHostFragment) {
                ((SuppliesHostFragment) getParentFragment()).showContent();
            }
        } else if (response instanceof MatchBarcode.Response) {
            onBarcodeMatched((Command<? extends MatchBarcode.Request, ? extends MatchBarcode.Response>) command);
        } else {
            // A save or a delete: the page shows what the server now holds.
            if (command.getRequest() instanceof SavePickListItems.Request && !((SavePickListItems.Request) command.getRequest()).getIsEdit()) {
                adapter.setNewItems(new ArrayList<>());
            }
            load();
        }
    }

    private void onBarcodeMatched(Command<? extends MatchBarcode.Request, ? extends MatchBarcode.Response> command) {
        MatchBarcode.Response response = command.getResponse();
        // An error message wins; more than one match opens the pick dialog; otherwise a single
        // item is added, and a reply with none of these changes nothing.
        if (!TextUtils.isEmpty(response.getErrorMessage())) {
            showDialog(new AlertDialog.Builder(getContext()).setMessage(response.getErrorMessage())
                    .setPositiveButton(android.R.string.ok, null).create());
        } else if (response.getSupplies() != null && response.getSupplies().size() > 1) {
            // The barcode matches several supplies: the user picks the one used.
            showDialog(new SupplyPickDialog(getContext(), new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL), command, this, settings));
        } else if (response.getPickListItem() != null) {
            adapter.addItem(response.getPickListItem());
        }
    }

    @Override
    public void onSupplyPicked(Command<? extends MatchBarcode.Request, ? extends MatchBarcode.Response> command) {
        // The dialog hands back the match command, and the item comes from its response.
        adapter.addItem(command.getResponse().getPickListItem());
    }

    /** The supply chosen in the search dialog, added with one used. */
    public void addSupply(Supply supply) {
        adapter.addItem(new PickListItem(supply));
    }

    /**
     * Nothing was added, so the list is only redrawn.
     */
    public void onSearchCancelled() {
        refresh();
    }

    @Override
    public boolean canSave() {
        return !isReadOnly() && !adapter.getNewItems().isEmpty();
    }

    @Override
    public boolean isReadOnly() {
        Encounter encounter = getPatientContext().getEncounter();
        // With no encounter open the page counts as read-only, which blocks scans and saving.
        return encounter == null || Encounter.isEncounterReadOnly(encounter);
    }

    @Override
    public void showDialog(Dialog dialog) {
        dismissDialog();
        this.dialog = dialog;
        dialog.show();
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void promptForScan(final BaseAlert alert, final AlertResultCallback callback) {
        // The alert's result is passed on together with the alert's model and history.
        alert.setListener(result -> callback.notifyAlertResult(result, alert.getModel(), alert.getAlertHistory()));
        showDialog(alert.createDialog());
    }

    /** A documented item removed past its undo: it is deleted on the server. */
    @Override
    public void setPickListItems(List<PickListItem> items) {
        // Its success falls into the reload branch of commandDidFinish.
        DeletePickListItems.deleteItems(this, getEpicConnection(), items, this);
    }

    @Override
    public void setSelectedDate(Date date) {
        adapter.setExpirationOnSelected(date);
    }

    /** A documented item to edit: its usage is changed in the usage dialog and saved as an edit. */
    @Override
    public void removeItem(PickListItem item) {
        editedItem = item;
        showDialog(new SupplyUsageDialog(getContext(), getHaikuApplication().getLocaleSettings(), settings, item, this));
    }

    @Override
    public void onSaveRequested() {
        // Saved alone with the edit flag set, so the unsaved new items stay in the list.
        SavePickListItems.saveWithDelegate(this, getEpicConnection(), getPatientContext(),
                new ArrayList<>(Collections.singletonList(editedItem)), true, this);
    }

    @Override
    public void onChanged() {
        // Redraws the edited item after the usage dialog changes it.
        adapter.refreshItem(editedItem);
    }
}
