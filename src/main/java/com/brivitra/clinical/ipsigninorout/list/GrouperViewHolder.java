/*
 * Binds one PatientGrouper to a RecyclerView row, setting its title, selection checkbox, patient
 * count, select-all label and expand icon. Clicks are forwarded to GrouperCallback using the
 * position and grouper saved by the last bind call, so bind must run before any click can be
 * handled. Placeholder groupers hide the count, select-all and expand controls and ignore expand
 * clicks. The expanded flag passed to bind sets the icon, its content description and the row
 * background together.
 */
package com.brivitra.clinical.ipsigninorout.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.AttrIds;
import com.brivitra.clinical.ipsigninorout.ColorIds;
import com.brivitra.clinical.ipsigninorout.DimenRes;
import com.brivitra.clinical.ipsigninorout.ReassignViewModel;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.haiku.android.text.AccessibilityUtils;

import java.util.Arrays;

/**
 * A view holder used to display {@link PatientGrouper}s within a {@link RecyclerView}.
 */
public final class GrouperViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final GrouperCallback callback;
    private final Context context;
    /**
     * Starts at -1 and stays there until bind stores the adapter position.
     */
    private int position;
    private PatientGrouper grouper;
    /**
     * Read by getExpandIconRes, so bind assigns it before choosing the icon.
     */
    private boolean expanded;

    /**
     * Shared by the whole row and the expand icon; it reports the position saved at bind time, and
     * placeholder groupers return early so they can never be expanded.
     */
    private final View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (grouper.isPlaceholder()) {
                return;
            }

            callback.onExpandGrouper(position);
        }
    };

    private final View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Asks for the inverse of the grouper's stored selected flag rather than reading the
            // checkbox, so the checkbox only changes when the row is bound again.
            callback.onSelectGrouper(grouper.getId(), !grouper.isSelected());
        }
    };

    /**
     * Instantiates a new GrouperViewHolder.
     * @param _itemView      A view representing a visual grouper view
     * @param _callback      A callback object handling operations that originated in item view
     */
    public GrouperViewHolder(@NonNull final View _itemView, @NonNull final GrouperCallback _callback) {
        super(_itemView);
        rootView = _itemView;
        callback = _callback;
        Context _context = _itemView.getContext();
        context = _context;
        // -1 marks a holder that has not been bound yet.
        position = -1;

        // The row itself expands, while the title and checkbox get their own select listener, so a
        // click on either of them selects instead of expanding.
        _itemView.setOnClickListener(expandClickListener);
        _itemView.findViewById(ViewIds.expandGrouperImageView).setOnClickListener(expandClickListener);
        _itemView.findViewById(ViewIds.selectGrouperCheckBox).setOnClickListener(selectClickListener);
        _itemView.findViewById(ViewIds.grouperTitleTextView).setOnClickListener(selectClickListener);
        _itemView.findViewById(ViewIds.selectAllPatientsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // When every patient is already selected this requests deselect-all; in every
                // other case, including an empty grouper, it requests select-all.
                callback.onSelectAllPatients(grouper.getId(), !allPatientsSelected());
            }
        });
    }

    private final int getExpandIconRes() {
        return this.expanded ? DimenRes.ic_grouper_expanded : DimenRes.ic_grouper_collapsed;
    }

    /**
     * Looks up the theme's selectableItemBackground attribute and returns the resource id it
     * resolves to; collapsed rows use it as their background.
     */
    private final int getSelectableBackground() {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return value.resourceId;
    }

    /**
     *
     * @return True if all patient's are selected, otherwise false.
     */
    private final boolean allPatientsSelected() {
        int selectedPatientCount = this.grouper.getSelectedPatients().size();
        // The count must be above zero so an empty grouper is never reported as all selected: 3 of
        // 3 gives true, 2 of 3 gives false, 0 of 0 gives false.
        return selectedPatientCount == this.grouper.getTotalCount() && selectedPatientCount > 0;
    }

    private final void updateSelectAllState(boolean _enabled) {
        ((TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView)).setEnabled(_enabled);

        // Enabled text takes its colour from the AttrIds.selectAllTextColor attribute; disabled
        // text uses the fixed disabled_text colour.
        int textColor = _enabled ? androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, AttrIds.selectAllTextColor)
                : ContextCompat.getColor(context, ColorIds.disabled_text);

        ((TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView)).setTextColor(textColor);
        View separatorView = this.rootView.findViewById(ViewIds.labelSeparatorView);
        TextView selectAllView = (TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView);
        // The separator copies the select-all label's visibility, so it depends on bind having
        // already shown or hidden that label.
        separatorView.setVisibility(selectAllView.getVisibility());
    }

    /**
     * Binds {@link PatientGrouper} data to a visual grouper.
     *
     * @param _position     Position of the grouper
     * @param _patientGrouper   A {@link PatientGrouper} object containing details of the data to be displayed.
     * @param _expanded     Flag to show whether the associated list is expanded or not
     */
    public final void bind(int _position, @NonNull PatientGrouper _patientGrouper, boolean _expanded) {
        // Stored first because every click listener reads these fields.
        position = _position;
        grouper = _patientGrouper;
        ((TextView) this.rootView.findViewById(ViewIds.grouperTitleTextView)).setText(grouper.getName());
        AccessibilityUtils.setTooltip(
                (TextView) (this.rootView.findViewById(ViewIds.grouperTitleTextView)),
                grouper.getName()
        );
        ((CheckBox) this.rootView.findViewById(ViewIds.selectGrouperCheckBox)).setChecked(grouper.isSelected());

        // Visibility 8 is View.GONE and 0 is View.VISIBLE; both branches set all three views
        // because recycled rows keep state from an earlier grouper.
        if (_patientGrouper.isPlaceholder()) {
            TextView countView;
            ((TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView)).setVisibility(View.GONE);
            countView = (TextView) this.rootView.findViewById(ViewIds.grouperSelectedPatientCountTextView);
            countView.setVisibility(View.GONE);
            ImageView expandView = (ImageView) this.rootView.findViewById(ViewIds.expandGrouperImageView);
            expandView.setVisibility(View.GONE);
        } else {
            TextView countView;
            ((TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView)).setVisibility(View.VISIBLE);
            countView = (TextView) this.rootView.findViewById(ViewIds.grouperSelectedPatientCountTextView);
            countView.setVisibility(View.VISIBLE);
            ImageView expandView = (ImageView) this.rootView.findViewById(ViewIds.expandGrouperImageView);
            expandView.setVisibility(View.VISIBLE);
        }

        expanded = _expanded;
        ((ImageView) this.rootView.findViewById(ViewIds.expandGrouperImageView))
                .setImageResource(getExpandIconRes());
        ImageView expandIcon = (ImageView) this.rootView.findViewById(ViewIds.expandGrouperImageView);
        String description;
        // The content description names the action the icon will perform: collapse while expanded,
        // expand while collapsed.
        if (expanded) {
            View itemView = this.rootView;
            int backgroundColor = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, AttrIds.expandedGrouperBackgroundColor);
            itemView.setBackgroundColor(backgroundColor);
            description = context.getString(
                    ReassignViewModel.grouper_collapse_description
            );
        } else {
            this.rootView.setBackgroundResource(getSelectableBackground());
            description = context.getString(
                    ReassignViewModel.grouper_expand_description
            );
        }

        expandIcon.setContentDescription((CharSequence) description);

        // Chooses which select-all label resource to show from allPatientsSelected.
        boolean allSelected = this.allPatientsSelected();
        int selectedPatientCount = this.grouper.getSelectedPatients().size();
        int totalCount = this.grouper.getTotalCount();

        int selectAllText = allSelected ? ReassignViewModel.reassign_grouper_select_none :
                ReassignViewModel.reassign_grouper_select_all;

        ((TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView)).setText(selectAllText);
        boolean noPatients;
        boolean countEnabled;
        // The count and select-all views are disabled only when selection is allowed and nothing
        // is selected; when selection is not allowed they stay enabled.
        if (this.grouper.isSelectionAllowed() && selectedPatientCount == 0) {
            countEnabled = false;
        } else {
            countEnabled = true;
        }
        TextView selectAllView = (TextView) this.rootView.findViewById(ViewIds.selectAllPatientsTextView);
        selectAllView.setEnabled(countEnabled);

        TextView countView = (TextView) this.rootView.findViewById(ViewIds.grouperSelectedPatientCountTextView);
        countView.setEnabled(countEnabled);

        // noPatients holds only when selection is allowed and both the total and the selected
        // count are zero.
        if (totalCount == 0 && selectedPatientCount == 0 && grouper.isSelectionAllowed()) {
            noPatients = true;
        } else {
            noPatients = false;
        }

        TextView countTextView = (TextView) this.rootView.findViewById(ViewIds.grouperSelectedPatientCountTextView);
        String countText;
        if (noPatients) {
            countText = context.getString(ReassignViewModel.grouper_no_patients);
        } else {
            // The count text comes from a format resource filled with the total, so a total of 5
            // is passed as the one format argument.
            countText = context.getString(ReassignViewModel.grouper_patient_count);
            Object[] formatArgs = new Object[]{totalCount};
            countText = String.format(countText, Arrays.copyOf(formatArgs, 1));
        }

        countTextView.setText((CharSequence) countText);
        // Passes !noPatients, which replaces the select-all enabled state set above, so that label
        // ends up enabled whenever the grouper is not empty.
        this.updateSelectAllState(noPatients ^ true);
    }
}
