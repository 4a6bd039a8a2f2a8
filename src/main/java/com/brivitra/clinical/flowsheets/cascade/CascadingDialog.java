/*
 * Shows the rows a cascading request offers as a grouped checkbox list in a full-screen dialog,
 * then hands the outcome back to its host. On first creation, loadArguments copies the request,
 * the disabled row ids and the header texts from the session into a CascadingViewModel, which
 * keeps the tree across recreation. onCreateView binds that model to a sticky-header list through
 * CascadingRowAdapter. Done passes the model's selected ids and names to
 * CascadingHost.applySelections. Cancel, the back key and onBackPressed call cancelCascade
 * instead, and both paths then dismiss.
 */
package com.brivitra.clinical.flowsheets.cascade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.controls.sectioned.DividerDecoration;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.util.ArrayList;
import java.util.List;

public class CascadingDialog<T extends CascadingHost> extends NavigationAwareDialog<T> implements BackPressHandler
{
    public static final String TAG = CascadingDialog.class.getName();

    private static final String ARGUMENT_CASCADING_ROWS = "com.brivitra.clinical.flowsheets.cascading.CASCADING";
    private static final String ARGUMENT_DISABLED_ROWS = "com.brivitra.clinical.flowsheets.cascading.DISABLED_ROWS";

    private CascadingViewModel viewModel;

    private CascadingRowSet cascadingRequest;

    /**
     * Copies the disabled ids into an ArrayList so the bundle holds a list that loadArguments can
     * read back with getStringArrayList. The dialog is made non-cancelable, so outside touches and
     * default back handling never close it; it closes only through cancelSelection or
     * submitSelections.
     */
    public static void show(FragmentManager fm, CascadingRowSet cascadingRows, List<String> disabledCascadingRows)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CASCADING_ROWS, cascadingRows);
        args.putSerializable(ARGUMENT_DISABLED_ROWS, new ArrayList<>(disabledCascadingRows));
        args.putBoolean("com.brivitra.clinical.flowsheets.cascading.DIALOG_FORCED", cascadingRows.isBypassed());

        CascadingDialog newDialog = new CascadingDialog();
        newDialog.setArguments(args);
        newDialog.setCancelable(false);

        newDialog.show(fm, TAG);
    }

    /**
     * Dismisses only a dialog found under TAG, the tag show uses; does nothing when none is found.
     */
    public static void dismissIfShowing(FragmentManager fm)
    {
        CascadingDialog dialog = (CascadingDialog) fm.findFragmentByTag(TAG);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public boolean onBackPressed()
    {
        cancelSelection();

        return false;
    }

    /**
     * These view references are assigned in onCreateView. The done button can still be null when
     * the count observer first fires, which is why the observer checks it.
     */
    private StickyHeaderLayout stickyLayout;
    private Button cancelButton;
    private Button doneButton;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // The model is scoped to this fragment, so a recreated instance gets the same model back
        // and its loaded flag skips loadArguments.
        viewModel = ViewModelProviders.of(this).get(CascadingViewModel.class);

        cascadingRequest = (CascadingRowSet) getArguments().getSerializable(ARGUMENT_CASCADING_ROWS);

        if (!viewModel.loaded)
            loadArguments();

        // Keep the done button enabled only while rows are checked
        viewModel.checkboxes.getCountData().observe(this, new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer)
            {
                if (doneButton != null)
                    doneButton.setEnabled(integer != null && integer > 0);
            }
        });
    }

    private void loadArguments()
    {
        // Get cascading request from arguments
        cascadingRequest = (CascadingRowSet) getArguments().getSerializable(ARGUMENT_CASCADING_ROWS);

        // The request's flowsheet id serves as the row id and its cascade name as the column id;
        // both are then used as keys into the session.
        viewModel.rowId = cascadingRequest.getFlowsheetId();
        viewModel.columnId = cascadingRequest.getCascadeName();

        viewModel.title = getContext().getString(FlowsheetsStrings.cascading_title);

        // forced must be set before loadCascadingData, because the view model reads it while
        // deciding which rows start checked and pinned.
        viewModel.forced = cascadingRequest.isBypassed();

        // Build tree model of passed-in cascading groups
        List<CascadingGroupEntity> groups = cascadingRequest.getGroups();

        ArrayList<String> disabledRows = getArguments().getStringArrayList(ARGUMENT_DISABLED_ROWS);
        // If either list is missing, no tree is built and the view model keeps its empty groups.
        if (groups != null && disabledRows != null)
            viewModel.loadCascadingData(groups, disabledRows);

        // Header label values from the session
        FlowsheetsSession session = getFragmentHost().getSession();
        if (session != null)
        {
            // row is used without a null check, so the session must hold a definition for this row
            // and column. The subtitle is set only when the column has a cell for the row; for
            // category rows it shows just the middle line of the stored value.
            RowEntity row = session.getRowDef(viewModel.rowId, viewModel.columnId);
            viewModel.rowAbbreviation = row.abbreviation;

            ColumnEntity column = session.getColumn(viewModel.columnId);
            if (column != null)
            {
                ItemEntity cell = ColumnEntity.itemWithRowID(column, viewModel.rowId);
                if (cell != null)
                {
                    String value = cell.value;
                    if (row.valueType == ValueType.Category)
                        value = FlowsheetUtils.extractMiddleLine(value);

                    viewModel.subtitle = getContext().getString(FlowsheetsStrings.cascading_subtitle, value);
                }
            }
        }

        viewModel.loaded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds2.cascading_dialog, container);

        // setElevation exists only from API 21. The 3dp value is converted to pixels for the
        // current density, for example 6px at density 2.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            View targetView = view.findViewById(ViewIds.cascading_container);

            // Raise the container so the dialog casts a drop shadow
            targetView.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        }

        // Set header (row title)
        TextView rowAbbrLabel = (TextView) view.findViewById(ViewIds.row_abbreviation);
        rowAbbrLabel.setText(viewModel.rowAbbreviation);

        // Set header (title)
        TextView title = (TextView) view.findViewById(ViewIds.title);
        title.setText(viewModel.title);

        // Set header (row value)
        TextView subtilte = (TextView) view.findViewById(ViewIds.subtitle);
        // A forced request never shows the current value, and an empty subtitle is hidden rather
        // than left as a blank line.
        if (viewModel.forced || TextUtils.isEmpty(viewModel.subtitle))
            subtilte.setVisibility(View.GONE);
        else
            subtilte.setText(viewModel.subtitle);

        // Setup footer buttons
        cancelButton = (Button) view.findViewById(ViewIds.cancel_button);
        doneButton = (Button) view.findViewById(ViewIds.done_button);
        doneButton.setText(FlowsheetsStrings.cascading_done);

        // Forced requests get a different cancel label, but both labels lead to cancelSelection.
        if (viewModel.forced)
            cancelButton.setText(FlowsheetsStrings.cascading_cancel_forced);
        else
            cancelButton.setText(FlowsheetsStrings.cascading_cancel);

        // Setup header/cascading lists
        stickyLayout = (StickyHeaderLayout) view.findViewById(ViewIds.sticky_layout);
        // Header dividers take their height from the same drawable the list decoration uses, so
        // header and row dividers match.
        stickyLayout.setHeaderDividerHeight(getResources().getDrawable(FlowsheetResourceIds2.list_divider).getIntrinsicHeight());

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cancelSelection();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitSelections();
            }
        });

        // Starts disabled on every new view; the observer and onResume turn it on once the tree's
        // count is above zero.
        doneButton.setEnabled(false);

        CascadingRowAdapter adapter = new CascadingRowAdapter(viewModel, getContext());
        stickyLayout.setAdapter(adapter);

        RecyclerView lv = stickyLayout.getRecyclerView();
        lv.setHasFixedSize(false);
        lv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        lv.addItemDecoration(new DividerDecoration(getResources().getDrawable(FlowsheetResourceIds2.list_divider)));

        // Because the dialog is non-cancelable, the back key is caught here. Only the key-up event
        // acts, so one press cancels once; key-down returns false and falls through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    CascadingDialog.this.onBackPressed();

                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reads the count directly instead of waiting for the observer. This way a view rebuilt
        // after recreation, where loadArguments was skipped, still
        // gets the right state. For example, a count of 2 enables Done, while null or 0 disables
        // it.
        Integer integer = (Integer) viewModel.checkboxes.getCountData().getValue();
        doneButton.setEnabled(integer != null && integer > 0);
    }

    /**
     * Leaving the foreground ends any edit in the adapter through cancelEdit.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        ((CascadingRowAdapter) stickyLayout.getAdapter()).cancelEdit();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Try to set the correct size
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            if (dialog.getWindow() != null)
            {
                // MATCH_PARENT on both axes, applied on every start after super.onStart, so the
                // window is full size each time the dialog returns.
                int screenWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                int screenHeight = ViewGroup.LayoutParams.MATCH_PARENT;

                // Set (or reset) the dialog size to fill the parent
                dialog.getWindow().setLayout(screenWidth, screenHeight);
            }
        }
    }

    /**
     * Tells the host the request was declined, passing the same CascadingRowSet the dialog was
     * shown for, then dismisses.
     */
    private void cancelSelection()
    {
        ((CascadingHost) getFragmentHost()).cancelCascade(cascadingRequest);

        dismiss();
    }

    /**
     * cancelEdit runs before the selections are read, so any open edit is closed before
     * getSelectedRows walks the model. The ids and names come back as two parallel lists.
     */
    private void submitSelections()
    {
        ((CascadingRowAdapter) stickyLayout.getAdapter()).cancelEdit();

        // Collect all selections
        Pair<List<String>, List<String>> selectedRows = viewModel.getSelectedRows();

        // Pass selections up for caller to handle
        ((CascadingHost) getFragmentHost()).applySelections(selectedRows.first, selectedRows.second, cascadingRequest);

        dismiss();
    }
}
