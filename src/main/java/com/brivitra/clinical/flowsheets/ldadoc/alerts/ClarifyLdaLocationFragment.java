/*
 * A dialog that lets the user pick values from several grouped location rows and hands the picks
 * back to its parent fragment. The groups arrive as serialized arguments. onCreate builds a map of
 * selected items keyed by group, or restores it from saved state, and onViewCreated binds a
 * sectioned list: each section is a group and each entry is one candidate value. Every click goes
 * through updateSelection, which edits the map and relabels the confirm button. Confirm turns the
 * whole map into property entities for the listener, and cancel only notifies it. The parent
 * fragment must implement ClarifyLdaLocationListener, or either button throws.
 */
package com.brivitra.clinical.flowsheets.ldadoc.alerts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brivitra.clinical.controls.sectioned.SectionedAdapter;
import com.brivitra.clinical.flowsheets.FlowsheetsHost;
import com.brivitra.clinical.flowsheets.FlowsheetsLayouts;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClarifyLdaLocationFragment extends BaseDialogFragment<FlowsheetsHost> {

    private List<LdaLocationGroup> rows;
    /**
     * Maps each group key to its selected items. Every group gets an entry, possibly empty, so a
     * lookup for a group in rows never returns null.
     */
    private HashMap<String, List<LdaLocationGroup.LdaLocationItem>> selectedByRow;
    private SectionedAdapter adapter;
    private static String rowArgsKey = "ROW_ARGS_BUNDLE_KEY";
    private static String selectedItemsKey = "SELECTED_ITEMS_BUNDLE_KEY";
    private Button confirmButton;

    public interface ClarifyLdaLocationListener {

        void onLdaPropertiesSelected(List<SuggestedLdaPropertyEntity> selected);

        void onCancel();
    }

    /**
     * Builds the bundle that onCreate reads. The list must be an ArrayList so it can be stored as
     * a Serializable.
     */
    public static Bundle newArguments(ArrayList<LdaLocationGroup> rows) {
        final Bundle args = new Bundle();
        args.putSerializable(rowArgsKey, rows);
        return args;
    }

    private ClarifyLdaLocationListener getListener() {
        // The parent is checked on each call rather than cached, so the listener is whatever
        // parent exists at click time.
        if (!(getParentFragment() instanceof ClarifyLdaLocationListener)) {
            throw new IllegalStateException("Parent fragment must implement listener interface");
        } else {
            return (ClarifyLdaLocationListener) getParentFragment();
        }
    }

    private boolean isSelected(final LdaLocationGroup row, final LdaLocationGroup.LdaLocationItem item) {
        return selectedByRow.get(row.getKey()).contains(item);
    }

    private void updateSelection(final LdaLocationGroup row, final LdaLocationGroup.LdaLocationItem item, final boolean selected) {
        // The list is changed in place, so edits show through selectedByRow and are saved with it.
        final List<LdaLocationGroup.LdaLocationItem> selectedForRows = selectedByRow.get(row.getKey());

        if (selected && !selectedForRows.contains(item)) {
            selectedForRows.add(item);
        } else if (!selected && selectedForRows.contains(item)) {
            selectedForRows.remove(item);
        }

        // Single-select rows keep only the newly selected item.
        if (!row.isMultiSelect() && selected) {
            // Walks backwards so that removing by index does not shift entries still to be
            // visited. The adapter is refreshed so the previously checked row redraws unchecked.
            // Example: with [A] selected and B tapped, the list becomes [A, B]; A at index 0 is
            // then removed, leaving [B].
            for (int index = selectedForRows.size() - 1; index >= 0; index --) {
                if (!selectedForRows.get(index).equals(item)) {
                    selectedForRows.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        updateConfirmButton();
    }

    private void updateConfirmButton() {
        boolean anySelect = false;

        // Only the label changes, between the confirm text and the none-selected text; the button
        // is never disabled. Confirming with nothing selected still reports every group, each with
        // an empty value.
        for (final List<LdaLocationGroup.LdaLocationItem> selectedList : selectedByRow.values()) {
            if (!selectedList.isEmpty()) {
                anySelect = true;
                break;
            }
        }

        confirmButton.setText(anySelect ? FlowsheetsStrings.lda_location_confirm : FlowsheetsStrings.lda_location_none_selected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rows = (List<LdaLocationGroup>) getArguments().getSerializable(rowArgsKey);
        // A restored selection replaces the fresh map, keeping the user's picks when the dialog is
        // recreated; rows always come from the arguments.
        if (savedInstanceState != null) {
            selectedByRow = (HashMap<String, List<LdaLocationGroup.LdaLocationItem>>) savedInstanceState.getSerializable(selectedItemsKey);
        } else {
            selectedByRow = new HashMap<>();
            for (LdaLocationGroup row : rows) {
                final List<LdaLocationGroup.LdaLocationItem> selectedForRow = new ArrayList<>();
                selectedByRow.put(row.getKey(), selectedForRow);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(FlowsheetsLayouts.clarify_lda_location_dialog, container);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(selectedItemsKey, selectedByRow);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView list = (ListView) view.findViewById(ViewIds.lda_location_list);
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Converts a 1dp gap to pixels for the current display density.
        list.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        adapter = new SectionedAdapter() {
            @Override
            public int getItemCountInSection(final int section) {
                return rows.get(section).getItems().size();
            }

            @Override
            public int getSectionCount() {
                return rows.size();
            }

            @Override
            public View getItemView(final int section, final int row, final int index, final View convertView, final ViewGroup parent) {
                final ClarifyLdaLocationRowView view;
                // Recycled rows are reused. Their click listeners are reassigned below so they
                // capture this position's group and item instead of the old ones.
                if (convertView instanceof ClarifyLdaLocationRowView) {
                    view = (ClarifyLdaLocationRowView) convertView;
                } else {
                    view = (ClarifyLdaLocationRowView) LayoutInflater.from(getContext()).inflate(FlowsheetsLayouts.clarify_lda_location_row, parent,false);
                }

                final LdaLocationGroup rowData = rows.get(section);
                final LdaLocationGroup.LdaLocationItem item = rowData.getItems().get(row);

                // Single-select groups hide the check box and show selection only through the row
                // background.
                view.getCheckBox().setVisibility(rowData.isMultiSelect() ? View.VISIBLE : View.GONE);
                view.getTextView().setText(item.getDisplayName());
                view.setChecked(isSelected(rowData, item));

                // The row and its check box both toggle the row view and pass the new state to
                // updateSelection, keeping the view and the map in step.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        view.toggle();
                        updateSelection(rowData, item, view.isChecked());
                    }
                });

                view.getCheckBox().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        view.toggle();
                        updateSelection(rowData, item, view.isChecked());
                    }
                });

                return view;
            }

            @Override
            public String getSectionTitle(final int section) {
                return rows.get(section).getAbbreviation();
            }

            @Override
            public boolean isEnabled(final int section) {
                return false;
            }
        };
        list.setAdapter(adapter);

        confirmButton = (Button) view.findViewById(ViewIds.lda_location_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sends every group key with its selected values joined by semicolons, then closes
                // the dialog.
                getListener().onLdaPropertiesSelected(LdaLocationGroup.toSuggestedLdaProperties(selectedByRow));
                dismiss();
            }
        });

        final Button cancelButton = (Button) view.findViewById(ViewIds.lda_location_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getListener().onCancel();
                dismiss();
            }
        });

        // Sets the first label from any restored selection.
        updateConfirmButton();
    }
}
