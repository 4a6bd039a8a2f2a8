/*
 * Binds one ReassignModel into a patient row: name, MRN, the reassigned-provider line or a
 * not-reassigned line, a checkbox and a combined accessibility description. Taps on the row or the
 * checkbox report the row position and new checked state to a PatientSelectionListener, but only
 * when bind enabled selection.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.IdResources;
import com.brivitra.clinical.ipsigninorout.StringResources;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.text.AccessibilityUtils;

public final class ReassignViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set on each bind; when false the checkbox is hidden and both click handlers do nothing.
     */
    private boolean selected;
    private final View itemView;
    private final PatientSelectionListener callback;
    private final Context context;
    /**
     * Starts at -1 until bind; the click handlers report whatever position the last bind stored.
     */
    private int position;

    public ReassignViewHolder(View itemView, PatientSelectionListener callback) {
        super(itemView);
        this.itemView = itemView;
        this.callback = callback;
        context = itemView.getContext();
        position = -1;

        ((CheckBox) itemView.findViewById(IdResources.reassignSelectPatientCheckBox)).setOnClickListener(view -> {
            // The checkbox has already toggled itself on click, so its current state is reported
            // as is.
            if (selected) {
                CheckBox checkBox = (CheckBox) this.itemView.findViewById(IdResources.reassignSelectPatientCheckBox);
                this.callback.onSelectionChanged(position, checkBox.isChecked());
            }
        });

        itemView.setOnClickListener(view -> {
            if (selected) {
                CheckBox checkBox = (CheckBox) this.itemView.findViewById(IdResources.reassignSelectPatientCheckBox);
                // A tap elsewhere on the row toggles the checkbox by hand before reporting, so row
                // and checkbox taps give the same result.
                checkBox.setChecked(!checkBox.isChecked());
                this.callback.onSelectionChanged(position, checkBox.isChecked());
            }
        });
    }

    public final void bind(int position, ReassignModel reassignModel, boolean selected) {
        this.selected = selected;
        this.position = position;

        // Collects the spoken text line by line: name and MRN always, the provider line only when
        // a provider is set.
        StringBuilder stringBuilder = new StringBuilder();

        ((TextView) itemView.findViewById(IdResources.reassignPatientNameTextView))
                .setText(reassignModel.getDisplayName());
        stringBuilder.append(reassignModel.getDisplayName()).append(System.lineSeparator());

        ((TextView) itemView.findViewById(IdResources.reassignPatientMrnTextView))
                .setText(reassignModel.getMrn());
        stringBuilder.append(reassignModel.getMrn()).append(System.lineSeparator());

        CheckBox checkBox = (CheckBox) itemView.findViewById(IdResources.reassignSelectPatientCheckBox);
        checkBox.setChecked(reassignModel.isSelected());
        Record provider = reassignModel.getProvider();
        TextView providerNameView = (TextView) itemView.findViewById(IdResources.reassignPatientProviderNameTextView);
        String providerName;
        // With no provider the row shows not_reassigned, which is left out of the accessibility
        // text; otherwise the provider's display name fills the reassigned_to_provider format.
        if (provider == null) {
            providerName = context.getString(StringResources.not_reassigned);
        } else {
            String message = context.getString(StringResources.reassigned_to_provider);
            String reassignedTo = String.format(message, provider.getDisplayName());
            stringBuilder.append(reassignedTo).append(System.lineSeparator());
            providerName = reassignedTo;
        }

        providerNameView.setText(providerName);

        AccessibilityUtils.setAccessibilityText(itemView, stringBuilder.toString());
        // Visibility is set last from the enabled flag; the checked state was already restored
        // from the model above, even when the box ends up hidden.
        checkBox.setVisibility(this.selected ? View.VISIBLE : View.GONE);
    }
}
