/*
 * Runs a voice-driven entry screen for one flowsheet column. Recognized text is matched to rows
 * and parsed into values, which are written into a shared map of SpeechItem objects keyed by row
 * ID and shown through a sectioned adapter inside a sticky-header layout. A running changedCount
 * of edited rows drives the Done button label. On Done, edited height and weight items pass one at
 * a time through a suspect-value check and an optional yes/no alert, then the activity finishes
 * with the items and the row order. If the screen pauses before a result is returned, edited
 * values are written into the session and any dirty columns are pended through a child worker
 * fragment.
 */
package com.brivitra.clinical.flowsheets.speech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.controls.sectioned.DividerDecoration;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsDataSaverFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds;
import com.brivitra.clinical.flowsheets.SaveFlowsheetWorkerFragment;
import com.brivitra.clinical.flowsheets.SaveResultCallback;
import com.brivitra.clinical.flowsheets.SendHtWtIbMessageFragment;
import com.brivitra.clinical.flowsheets.SuspectHtWtCheckFragment;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetTemplateAdapter;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetsSpeechActivity;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;
import com.brivitra.haiku.resources.flowsheets.SuspectHtWtEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FlowsheetSpeechFragment extends BaseFragment implements ResourceClientDelegate<FlowsheetsEntity>, FlowsheetsDataSaverFragment.DataSaverListener, SaveFlowsheetWorkerFragment.FlowsheetEntityClientProvider, SuspectHtWtCheckFragment.SuspectCheckListener {

    /**
     * Argument bundle keys. ITEMS and ROW_IDS are reused as extra keys in the result Intent, so
     * the caller reads the result under the same names.
     */
    private static final String COLUMN_KEY = "com.brivitra.clinical.flowsheets.speech.COLUMN_KEY";
    private static final String FS_SESSION = "com.brivitra.clinical.flowsheets.speech.FS_SESSION";
    private static final String ITEMS = "com.brivitra.clinical.flowsheets.speech.ITEMS";
    private static final String ROW_DEFS = "com.brivitra.clinical.flowsheets.speech.ROW_DEFS";
    private static final String GROUPS = "com.brivitra.clinical.flowsheets.speech.GROUPS";
    private static final String ROW_IDS = "com.brivitra.clinical.flowsheets.speech.ROW_IDS";
    private static final String SPEECH_NAMES = "com.brivitra.clinical.flowsheets.speech.SPEECH_NAMES";
    private static final String SAVER_FRAGMENT = "com.brivitra.clinical.flowsheets.speech.DATA_SAVER";

    /**
     * Child fragment tag for the suspect height/weight check.
     */
    private static final String CHECK_SIGNIFICANT_CHANGE = "CHECK_SIGNIFICANT_CHANGE";

    /**
     * Created in onActivityCreated; it has this fragment as its delegate only between onResume and
     * onPause.
     */
    private ResourceClient<FlowsheetsEntity> resourceClient;

    /**
     * Key of the single column being edited; saveItems uses it to fetch the target column from the
     * session.
     */
    private String columnKey;

    private Button doneButton;

    private FlowsheetTemplateAdapter adapter;

    private StickyHeaderLayout stickyLayout;

    /**
     * Built in onCreate from the speech names and the row definitions; turns one recognized
     * utterance into per-row SpeechValue matches.
     */
    private SpeechParser speechMatcher;
    /**
     * Working items keyed by row ID. The adapter reads this same map, speech results and row taps
     * change the items in place, and the whole map is returned in the result Intent.
     */
    private HashMap<String, SpeechItem> items;
    /**
     * For each list row: its item names plus the spoken aliases from SpeechNameMatcher. Rows
     * excluded from list item operations have no entry, so applySpeechResults passes null for
     * them.
     */
    private HashMap<String, HashMap<String, String>> listItemNameMaps;
    private HashMap<String, RowEntity> rowsById;
    /**
     * For each list row: its names, ordered by sortByLength, joined into one alternation and
     * wrapped in parentheses; passed to the value parser together with the matching name map.
     */
    private HashMap<String, String> speechTexts;
    private ArrayList<RowEntity> rowDefs;
    private List<FlowsheetGroupEntity> groups;
    /**
     * Row IDs of all groups flattened in group order. A row's position here is the rowIndex that
     * the adapter callbacks receive and that rowIndexToFlatPosition converts.
     */
    private ArrayList<String> rowIds;

    private ViewGroup bannerView;
    /**
     * Becomes true only when the show animation ends. While it is true, Done only dismisses the
     * banner and does not save.
     */
    private boolean bannerShown = false;

    /**
     * Set when the Done flow finishes, so the onPause caused by finish() does not run saveAndExit.
     */
    private boolean resultReturned;

    /**
     * While true, saveAndExit returns at once. processItemAt sets it before finishing and
     * onSuspectCheckFailed clears it.
     */
    private boolean cancelled = false;

    /**
     * Count of items currently counted as edited. Zero disables Done and removes the count from
     * its label.
     */
    private int changedCount = 0;

    private AlertManager alertDialog;
    /**
     * Callback for the suspect check in progress. checkSignificantChange replaces it and
     * onSuspectCheckUpdated calls it.
     */
    private SuspectResultListener listener;

    private FlowsheetsSession session;

    /**
     * Every argument is read back in onCreate without null checks, so session, groups, speech
     * names, row defs and items must all be supplied.
     */
    public static FlowsheetSpeechFragment newInstance(String columnKey, FlowsheetsSession session, ArrayList<FlowsheetGroupEntity> groups, GetSpeechNames.Response speechNames, ArrayList<RowEntity> rowDefs, HashMap<String, SpeechItem> selectedItems) {
        FlowsheetSpeechFragment fragment = new FlowsheetSpeechFragment();

        Bundle args = new Bundle();
        args.putString(COLUMN_KEY, columnKey);
        args.putSerializable(FS_SESSION, session);
        args.putSerializable(GROUPS, groups);
        args.putSerializable(SPEECH_NAMES, speechNames);
        args.putSerializable(ROW_DEFS, rowDefs);
        args.putSerializable(ITEMS, selectedItems);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is nothing to edit, so the hosting activity is finished.
        if (getArguments() != null) {
            columnKey = getArguments().getString(COLUMN_KEY);
            session = (FlowsheetsSession)getArguments().getSerializable(FS_SESSION);
            items = (HashMap) getArguments().getSerializable(ITEMS);
            rowDefs = (ArrayList)getArguments().getSerializable(ROW_DEFS);
            groups = (List) getArguments().getSerializable(GROUPS);

            // Gives the session the same groups that rowIds is built from, so the adapter's rows
            // line up with rowIds.
            session.setGroups(groups);

            // Must run after groups is assigned, because it walks the groups.
            buildRowIds();

            GetSpeechNames.Response speechNames = (GetSpeechNames.Response) getArguments().getSerializable(SPEECH_NAMES);

            // speechNames is dereferenced here, so the SPEECH_NAMES argument must be present.
            speechMatcher = new SpeechParser(speechNames.getSpeechNames(), rowDefs);

            rowsById = new HashMap<>();
            listItemNameMaps = new HashMap<>();
            speechTexts = new HashMap<>();

            // Indexes every row by floId. For list rows it also precomputes the name map and
            // alternation text, so no pattern is built at recognition time.
            for (int i = 0, count = rowDefs.size(); i< count; i++) {
                RowEntity row = rowDefs.get(i);
                rowsById.put(row.floId, row);

                if (!RowEntity.excludeFromListItemOperations(row)) {
                    HashMap<String,String> listItems = RowEntity.listItemNameMap(row);
                    // Adds the spoken aliases to the same map. With putAll, an alias equal to an
                    // existing name replaces that name's value.
                    listItems.putAll(SpeechNameMatcher.buildSpeechMap(listItems));
                    listItemNameMaps.put(row.floId, listItems);

                    String speechText = String.format("(%s)", SpeechNameMatcher.buildAlternation(SpeechNameMatcher.sortByLength(listItems.keySet())));
                    speechTexts.put(row.floId, speechText);
                }
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent. The recycler is set up in onViewCreated, which
        // runs after this and before onActivityCreated attaches the adapter.
        View view = inflater.inflate(LayoutIds.flowsheet_speech_fragment, null);

        // A tap anywhere on the root dismisses the not-recognized banner.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBanner();
            }
        });

        bannerView = (ViewGroup)view.findViewById(ViewIds.speech_banner);
        setupBanner();

        doneButton = (Button) view.findViewById(ViewIds.speech_done_button);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });

        // changedCount is 0 here, so Done starts disabled with the plain label.
        updateDoneButton();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before onResume, which sets the delegate on this client.
        initResourceClient();

        // The adapter shares the items map, so any change to an item shows once its position is
        // notified.
        this.adapter = new FlowsheetTemplateAdapter((HaikuActivity) getActivity(), columnKey, session, items, true);
        adapter.setSpeechListener(new FlowsheetTemplateAdapter.SpeechRowListener() {
            @Override
            public void onSpeechAction(int rowIndex) {
                // Clears the row. The counter changes only when the clear adds or undoes an edit.
                SpeechItem item = FlowsheetUtils.getValueOrBaseKey(items, rowIds.get(rowIndex));

                // A row that was empty originally and had a value spoken into it is back to its
                // original state, so the edit is uncounted. A row still showing its non-empty
                // original value becomes a deletion and is counted. For example, raw "70" with
                // value "70" gives count +1 and edited true. An edited row that had an original
                // value stays counted.
                if (item.isEdited() && TextUtils.isEmpty(item.getRawValue())) {
                    changedCount--;
                    updateDoneButton();
                    item.setEdited(false);
                } else if (!TextUtils.isEmpty(item.getRawValue()) && item.getValue().equals(item.getRawValue())) {
                    changedCount++;
                    updateDoneButton();
                    item.setEdited(true);
                }

                // The value, abnormal status and verification are reset in every case.
                item.setValue("");
                item.setAbnormalStatus(AbnormalStatus.NotSet);
                item.setVerified(false);

                // Adapter positions include section headers, so the row index is converted to a
                // flat position.
                adapter.notifyItemChanged(adapter.rowIndexToFlatPosition(rowIndex));
                hideBanner();
            }

            @Override
            public void onSpeechRowClick(int rowIndex) {
                // A row tap toggles verification. If the spoken value had a parse error, both the
                // value and the speech value are dropped so the error is no longer shown.
                SpeechItem item = FlowsheetUtils.getValueOrBaseKey(items, rowIds.get(rowIndex));
                item.setVerified(!item.isVerified());
                if (item.getSpeechValue() != null && item.getSpeechValue().getError() != SpeechError.NoError) {
                    item.setValue("");
                    item.setSpeechValue(null);
                }

                adapter.notifyItemChanged(adapter.rowIndexToFlatPosition(rowIndex));
                hideBanner();
            }
        });
        // stickyLayout was assigned in onViewCreated, which runs before this callback.
        stickyLayout.setAdapter(adapter);
        stickyLayout.getAdapter().notifyDataSetChanged();

        showContent();
    }

    @Override
    public ResourceClient<FlowsheetsEntity> getFlowsheetsClient() {
        return resourceClient;
    }

    /**
     * Receives each recognized utterance. When nothing matches, the banner appears and no item
     * changes.
     */
    public void onSpeechRecognized(String input) {
        ArrayList<SpeechValue> values = speechMatcher.findValues(input);

        if (values.isEmpty()) {
            showBanner();
        } else {
            hideBanner();
            applySpeechResults(values);
        }
    }

    /**
     * Applies each match to its item, keeps changedCount in step, redraws the changed rows and
     * expands the list at the earliest one.
     */
    private void applySpeechResults(ArrayList<SpeechValue> values) {
        int firstRowIndex = -1;

        for (SpeechValue value : values) {
            // Rows without a list name map get null for both the map and the alternation text.
            HashMap<String, String> listItemNameMap = listItemNameMaps.containsKey(value.getRowId()) ? listItemNameMaps.get(value.getRowId()) : null;
            String speechText = speechTexts.containsKey(value.getRowId()) ? speechTexts.get(value.getRowId()) : null;

            SpeechValue parsedValue = SpeechValueParser.parseValue(value, rowsById.get(value.getRowId()), ((HaikuApplication) getActivity().getApplication()).getLocaleSettings(), listItemNameMap, speechText);

            // Each matched row ID must have an item in the map; the code does not check for null.
            SpeechItem item = items.get(parsedValue.getRowId());

            // wasDeleted means the row was cleared by onSpeechAction, which already counted it as
            // a change.
            boolean wasDeleted = TextUtils.isEmpty(item.getValue()) && !TextUtils.isEmpty(item.getRawValue());
            item.setValue(parsedValue.getValue());
            item.setAbnormalStatus(AbnormalStatus.NotSet);
            // isCurrentValue means the spoken value equals the original raw value, which undoes
            // any edit.
            boolean isCurrentValue = !TextUtils.isEmpty(item.getRawValue()) && item.getValue().equals(item.getRawValue());
            // Traced from an empty, unedited row: speaking a valid "98.6" takes the second branch
            // and gives +1. Speaking a valid "99" then changes nothing, because the row is already
            // edited. Speaking something that fails to parse takes the first branch and gives -1.
            if ((parsedValue.hasError() && item.isEdited()) || (isCurrentValue && item.isEdited())) {
                changedCount--;
            } else if (!parsedValue.hasError() && !item.isEdited() && !isCurrentValue && !wasDeleted) {
                changedCount++;
            }

            // Only a valid value that differs from the original is marked from-speech and edited.
            // A result with an error is marked verified and not edited, so saveItems skips it.
            item.setFromSpeech(!parsedValue.hasError() && !isCurrentValue);
            item.setVerified(parsedValue.hasError());
            item.setEdited(!parsedValue.hasError() && !isCurrentValue);

            item.setSpeechValue(parsedValue);

            // firstRowIndex tracks the smallest affected row index, which is used below to choose
            // where to expand.
            int rowIndex = rowIds.indexOf(item.getFloId());

            if (firstRowIndex == -1 || rowIndex < firstRowIndex) firstRowIndex = rowIndex;

            adapter.notifyItemChanged(adapter.rowIndexToFlatPosition(rowIndex));
        }

        // When the adapter is collapsed, it expands at the header of the earliest changed row.
        if (adapter.isCollapsed()) {
            int firstFlat = adapter.rowIndexToFlatPosition(firstRowIndex);
            adapter.setCollapsed(false, adapter.getHeaderPosition(firstFlat));
        }

        updateDoneButton();
    }

    /**
     * Example: with changedCount 3 the label is the localized done text followed by " (3)".
     */
    private void updateDoneButton() {
        if (changedCount == 0) {
            doneButton.setEnabled(false);
            doneButton.setText(FlowsheetsStrings.speech_done);
        } else {
            doneButton.setEnabled(true);

            doneButton.setText(String.format("%s (%d)", getString(FlowsheetsStrings.speech_done), changedCount));
        }
    }

    /**
     * When the banner is showing, Done only dismisses it. Otherwise only the edited height and
     * weight items are checked, starting at index 0. An empty list finishes at once.
     */
    public void onDoneClicked() {
        if (!bannerShown) {
            ArrayList<String> heightAndWeight = RowDef.getPatientHeightAndWeightFloIDs(rowDefs);
            List<SpeechItem> heightWeightItems = selectItemsForRowIds(items, heightAndWeight);

            if (!heightWeightItems.isEmpty()) {
                // Removing entries here leaves the items map unchanged, because
                // selectItemsForRowIds returns a new list.
                Iterator<SpeechItem> iterator = heightWeightItems.iterator();
                while (iterator.hasNext()) {
                    SpeechItem item = iterator.next();

                    if (!item.isEdited()) {
                        iterator.remove();
                    }
                }
            }
            processItemAt(heightWeightItems, 0);
        } else {
            hideBanner();
        }
    }

    /**
     * Walks the list asynchronously. Each step starts a suspect check, and its result comes back
     * through onSuspectCheckUpdated to SuspectCheckCallback, which calls this again with index +
     * 1. An index equal to the size ends the chain. A null list also ends it.
     */
    void processItemAt(List<SpeechItem> items, int index) {
        if (items != null && index != items.size()) {
            SpeechItem speechItem = items.get(index);

            ItemEntity item = speechItem.getEntity();

            ValueType valueType = item.rowDef.valueType;

            checkSignificantChange(item, valueType, new SuspectCheckCallback(this, items, index, valueType));
        } else {
            // Both flags are set before finish(), so the pause that follows skips saveAndExit.
            resultReturned = true;
            cancelled = true;

            finishWithResult();
        }
    }

    /**
     * Returns RESULT_OK with the items map and the row order.
     */
    private void finishWithResult() {
        Intent data = buildResultIntent(items, rowIds);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * The hosting activity must implement PatientContext. The item's value and floId are sent
     * together with the patient, encounter and department IDs.
     */
    private void checkSignificantChange(ItemEntity item, ValueType valueType, SuspectResultListener listener) {
        Patient patient = ((PatientContext) getActivity()).getPatient();
        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        String deptId = getEpicSettings().getDepartment().getID();
        String patID = patient.getID();
        String patCsn = encounter.getDAT();

        // The listener is stored before the check is shown, so the response can be routed back to
        // it.
        this.listener = listener;
        SuspectHtWtCheckFragment.show(getChildFragmentManager(), CHECK_SIGNIFICANT_CHANGE, valueType, patID, patCsn, item.value, item.floId, deptId);
    }

    /**
     * Carries the list and index of the current step, so the chain can continue after an
     * asynchronous result. As a static nested class it holds the fragment only through outer.
     */
    static class SuspectCheckCallback implements SuspectResultListener {
        final FlowsheetSpeechFragment outer;
        final List list;
        final int index;
        final ValueType valueType;

        SuspectCheckCallback(FlowsheetSpeechFragment outer, List list, int index, ValueType valueType) {
            this.outer = outer;
            this.list = list;
            this.index = index;
            this.valueType = valueType;
        }

        @Override
        public void onSuspectResult(SuspectHtWtEntity suspectHtWtResponse) {
            // A valid value moves on to the next item. An invalid one shows a yes/no alert with
            // the response's message.
            if (suspectHtWtResponse.valid) {
                outer.processItemAt(list, index + 1);
            } else {
                String errorMessage = suspectHtWtResponse.errorMessage;

                outer.showAlert(errorMessage, new AlertConfirmCallback(this, errorMessage));
            }
        }

        /**
         * Handles the user's answer to the suspect-value alert for one step of the chain.
         */
        static class AlertConfirmCallback implements AlertResultListener {
            final SuspectCheckCallback parent;
            final String message;

            AlertConfirmCallback(SuspectCheckCallback parent, String message) {
                this.parent = parent;
                this.message = message;
            }

            @Override
            public void onAlertResult(boolean result) {
                // On yes, a message fragment is shown and the chain continues. On no, the chain
                // stops, loading is cleared and the activity stays open.
                if (result) {
                    // Every value type other than PatientHeight is sent as not height.
                    boolean isHeight = parent.valueType == ValueType.PatientHeight;

                    SendHtWtIbMessageFragment.show(
                            parent.outer.getFragmentManager(),
                            isHeight,
                            message,
                            ((FlowsheetsSpeechActivity) parent.outer.getActivity()).getPatient().getID(),
                            ((FlowsheetsSpeechActivity) parent.outer.getActivity()).getEncounter().getDAT());

                    parent.outer.processItemAt(parent.list, parent.index + 1);
                } else {
                    parent.outer.setLoading(false);
                }
            }
        }

    }

    /**
     * Shows one alert at a time. A request made while an alert is showing is dropped, and its
     * listener is never called.
     */
    void showAlert(String message, AlertResultListener listener) {
        if (alertDialog == null || !alertDialog.hasQueued()) {
            alertDialog = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                    // Only Yes maps to true; any other result counts as no.
                    listener.onAlertResult(alertResult == AlertResult.Yes);
                }
            });

            YesNoAlert alert = new YesNoAlert(getContext(), message, getString(FlowsheetsStrings.suspect_alert_title));

            alertDialog.enqueueAlert(alert);
        }
    }

    /**
     * Returns an empty list for null or empty input. The items come out in the map's iteration
     * order, not in the order of rowIds.
     */
    private List<SpeechItem> selectItemsForRowIds(HashMap<String, SpeechItem> map, List<String> rowIds) {
        List<SpeechItem> items = new ArrayList<>();
        if (map != null && rowIds  != null && !map.isEmpty() && !rowIds.isEmpty()) {
            for (SpeechItem item : map.values()) {
                if (rowIds.contains(item.getFloId())) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Clickability is turned off first, so taps reach the content below. The fade and the state
     * change happen only while the banner is marked shown.
     */
    private void hideBanner() {
        bannerView.setClickable(false);
        if (bannerShown) {
            bannerView.animate()
                    .alpha(0.0f)
                    .start();

            bannerShown = false;

            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * bannerShown turns true only in the end action. Until the animation finishes, Done still
     * takes the save path and hideBanner does nothing.
     */
    private void showBanner() {
        bannerView.setClickable(true);
        bannerView.animate()
                .alpha(0.9f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bannerShown = true;
                        bannerView.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Rebinds every row after the items were changed elsewhere.
     */
    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The check could not run. Clearing cancelled lets a later pause save again, and the loading
     * state is cleared before the dialog is shown.
     */
    @Override
    public void onSuspectCheckFailed() {
        cancelled = false;
        setLoading(false);
        showGenericDialog(null, getString(FlowsheetsStrings.suspect_check_failed_message), getString(FlowsheetsStrings.dialog_dismiss), null);
    }

    private void showGenericDialog(String title, String message, String cancelText, String otherText) {
        MessageDialog.newDialog(title, message, cancelText, otherText)
                .show(getFragmentManager(), "GENERIC_DIALOG_FRAGMENT");
    }

    /* package */ void setLoading(boolean loading) {
        // true refreshes the base fragment and shows the progress bar; false shows the content
        // again.
        if (loading) {
            FlowsheetSpeechFragment.super.onRefresh();
            showProgressBar();
        } else {
            showContent();
        }
    }

    /**
     * The banner stays VISIBLE but fully transparent until it is shown. Its alpha follows
     * bannerShown, and it is pinned to the bottom with the same margin on the left, right and
     * bottom.
     */
    private void setupBanner() {
        bannerView.setBackgroundColor(ColorUtils.getColor(getHaikuActivity(), ColorRes.speech_banner_background));

        ImageView imageView = (ImageView) bannerView.findViewById(ViewIds.speech_banner_icon);
        imageView.setImageResource(FlowsheetResourceIds.speech_banner_icon);
        imageView.setColorFilter(Color.WHITE);

        TextView titleText = (TextView) bannerView.findViewById(ViewIds.speech_banner_title);
        titleText.setText(getString(FlowsheetsStrings.speech_banner_title));
        titleText.setTextColor(Color.WHITE);

        TextView messageText = (TextView) bannerView.findViewById(ViewIds.speech_banner_message);
        messageText.setText(getString(FlowsheetsStrings.speech_banner_message));
        messageText.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(DimenRes.speech_banner_margin);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(DimenRes.speech_banner_margin);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(DimenRes.speech_banner_margin);
        layoutParams.gravity = Gravity.BOTTOM;

        bannerView.setLayoutParams(layoutParams);

        bannerView.setVisibility(View.VISIBLE);
        bannerView.setAlpha(bannerShown ? 0.9f : 0.0f);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBanner();
            }
        });

        // While hidden it is not clickable, so it does not swallow taps.
        bannerView.setClickable(false);
    }

    /**
     * Headers and items share the list_divider drawable; the header divider height is the
     * drawable's intrinsic height.
     */
    private void setupRecycler(View view) {
        stickyLayout = (StickyHeaderLayout) view.findViewById(ViewIds.speech_sticky_header_layout);
        stickyLayout.setHeaderDividerHeight(getResources().getDrawable(FlowsheetResourceIds2.list_divider).getIntrinsicHeight());

        RecyclerView recycler = stickyLayout.getRecyclerView();
        recycler.setHasFixedSize(false);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.addItemDecoration(new DividerDecoration(getResources().getDrawable(FlowsheetResourceIds2.list_divider)));
    }

    /**
     * Copies edited, error-free values into the target column of the session, reusing the existing
     * item for a row when there is one.
     */
    private void saveItems() {
        if (items == null || items.isEmpty()) return;

        for (String floId : items.keySet()) {
            SpeechItem item = items.get(floId);
            ColumnEntity column = session.getColumn(columnKey);
            RowEntity row = item.getRowDef();

            ValueType valueType = row.valueType;
            // Height and weight items are marked unedited here, so saveItems never writes them.
            if (valueType == ValueType.PatientWeight ||
                    valueType == ValueType.PatientHeight) {
                item.setEdited(false);
            }

            if (item.isEdited() && (item.getSpeechValue() == null || !item.getSpeechValue().hasError())) {
                // The existing item's comment, significance flag and abnormal flag are carried
                // into the update. A new item is created only when the column has none for this
                // row.
                ItemEntity oldItem = ColumnEntity.itemWithRowID(column, row.rowId);
                if (oldItem == null) {
                    oldItem = Item.createNewItemEntity(row, getEpicSettings());
                }
                DataEntryFragment.createOrUpdateItem(
                        oldItem,
                        column.itemEntities,
                        row,
                        column,
                        item.getValue(),
                        TextUtils.isEmpty(oldItem.comment) ? "" : oldItem.comment,
                        oldItem.isSignificant,
                        Item.isAbnormal(oldItem, row),
                        session,
                        getActivity(),
                        getHaikuApplication().getLocaleSettings(),
                        item.isFromSpeech(),
                        getEpicSettings(),
                        true);
            }
        }
    }

    // Writes the entered values into the session and finishes the activity, pending dirty columns first.
    private void saveAndExit() {
        // Set once the Done flow has finished or the fragment is otherwise cancelled, so the
        // entries are not saved a second time.
        if (cancelled) return;

        // The speech-session flag is cleared before saving the items.
        session.setIsSpeechSession(false);
        saveItems();

        List<String> dirtyColumns = FlowsheetUtils.getDirtyColumnKeys(session.getColumns());

        // With no dirty columns the result is RESULT_CANCELED. When LDA properties are set, dirty
        // columns return RESULT_OK without being pended.
        if (dirtyColumns.isEmpty() || getFsSession().isLdaProperties()) {
            int code = dirtyColumns.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK;

            Intent data = buildResultIntent(items, rowIds);

            getActivity().setResult(code, data);
            getActivity().finish();
        } else {
            // Otherwise the dirty columns go to the pend worker. The callback also sets the result
            // and finishes, guarded by a null check on the activity.
            saveFilingColumns(dirtyColumns, createResultCallback(items, rowIds));
            finishWithResult();
        }
    }

    /**
     * Static, and it captures only the items and row IDs; it reaches the fragment only through the
     * caller parameter.
     */
    private static SaveResultCallback<FlowsheetSpeechFragment> createResultCallback(HashMap<String, SpeechItem> selectedItems, ArrayList<String> rowIds) {
        return new SaveResultCallback<FlowsheetSpeechFragment>() {
            @Override
            public void onSaved(FlowsheetSpeechFragment caller, SaveFlowsheetEntity response, boolean didNavigate) {
                if (caller.getActivity() != null) {
                    Intent data = buildResultIntent(selectedItems, rowIds);

                    caller.getActivity().setResult(Activity.RESULT_OK, data);
                    caller.getActivity().finish();
                }
            }
        };
    }

    /**
     * HashMap and ArrayList are both Serializable, so they can be placed as Intent extras.
     */
    private static Intent buildResultIntent(HashMap<String, SpeechItem> selectedItems, ArrayList<String> rowIds) {
        Intent data = new Intent();

        data.putExtra(ITEMS, selectedItems);
        data.putExtra(ROW_IDS, rowIds);

        return data;
    }

    /**
     * Concatenates the rows of each group in order. Duplicate IDs are kept, and indexOf finds the
     * first one.
     */
    private void buildRowIds() {
        rowIds = new ArrayList<>();
        for (FlowsheetGroupEntity group : groups) {
            rowIds.addAll(group.rows);
        }
    }

    /**
     * Looks up the application's flowsheets client for the session's resource identifier.
     */
    private void initResourceClient() {
        FlowsheetsIdentifier identifier = session.getResourceIdentifier();

        resourceClient = getHaikuApplication().getClientFor(identifier);
    }

    @Override
    public void onResume() {
        super.onResume();

        resourceClient.setDelegate(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves automatically on leaving, unless a result was already returned or the user
        // navigated up. The delegate is cleared in every case.
        if (!resultReturned && !((FlowsheetsSpeechActivity) getActivity()).wasNavigatedUp()) {
            saveAndExit();
        }
        resourceClient.setDelegate(null);
    }

    @Override
    public void updated(FlowsheetsEntity object, ResourceStatus status) {
        //No op
    }

    /**
     * Does nothing while a worker is already attached. It marks the dirty data of each column as
     * pended. An empty key list calls the callback at once with an empty response; otherwise the
     * session entity is filled in for a pend and a worker fragment is added.
     */
    private void saveFilingColumns(List<String> dirtyColumnKeys, SaveResultCallback<FlowsheetSpeechFragment> callback) {
        if (isDataSaverShowing()) return;

        for (String key : dirtyColumnKeys) {
            ColumnEntity column = getFsSession().getColumn(key);
            if (column != null) {
                Column.setDirtyDataToPended(column, true);
            }
        }

        if (dirtyColumnKeys.isEmpty()) {
            if (callback != null) {
                callback.onSaved(this, new SaveFlowsheetEntity(), false);
            }
        } else {
            FlowsheetsEntity entity = getFsSession().getEntity();
            entity.filingColumns = dirtyColumnKeys;
            entity.isFile = false;
            entity.empInternalId = getFsSession().getFsSettings().empInternalID;
            entity.fltId = getFsSession().getSelectedIdentifier().getID();

            SaveFlowsheetWorkerFragment frag = new SaveFlowsheetWorkerFragment();
            frag.setArguments(FlowsheetsDataSaverFragment.createArgs(dirtyColumnKeys, FlowsheetsEntity.SaveAction.Pend, callback));

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The worker is added without a view, under SAVER_FRAGMENT, which is the tag
            // isDataSaverShowing looks for.
            ft.add(frag, SAVER_FRAGMENT);
            ft.commitNow();
        }
    }

    private boolean isDataSaverShowing() {
        return getChildFragmentManager().findFragmentByTag(SAVER_FRAGMENT) != null;
    }

    /**
     * Cancel, error and request events from the worker are ignored.
     */
    @Override
    public void onSaveCanceled(FlowsheetsDataSaverFragment fragment) {
        //Ignore
    }

    @Override
    public void onSaveError(FlowsheetsDataSaverFragment fragment, List<String> colIds, boolean isFatal, boolean isRetryable) {
        //Ignore
    }

    @Override
    public void onSaveRequested(FlowsheetsDataSaverFragment fragment, FlowsheetsEntity entity) {
        //Ignore
    }

    /**
     * Returns true for every response.
     */
    @Override
    public boolean handleSaveResponse(FlowsheetsDataSaverFragment fragment, SaveFlowsheetEntity response, boolean filing) {
        return true;
    }

    /**
     * Returns true for every request.
     */
    @Override
    public boolean canSendRequest(FlowsheetsDataSaverFragment fragment) {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before onActivityCreated, so stickyLayout exists when the adapter is attached.
        setupRecycler(view);
    }

    @Override
    public void onSuspectCheckUpdated(SuspectHtWtEntity suspectHtWtEntity) {
        // Passes the response to the listener stored by the most recent checkSignificantChange.
        listener.onSuspectResult(suspectHtWtEntity);
    }

    @Override
    public FlowsheetsSession getFsSession() {
        return session;
    }

    /**
     * Receives true only when the user answers Yes.
     */
    interface AlertResultListener {
        void onAlertResult(boolean result);
    }

    /**
     * Receives the response of one suspect height/weight check.
     */
    interface SuspectResultListener {
        void onSuspectResult(SuspectHtWtEntity suspectHtWtResponse);
    }
}
