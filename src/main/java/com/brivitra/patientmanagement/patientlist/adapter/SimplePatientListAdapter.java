/*
 * The patient list adapter of the default (tablet) list view: rows keep stable ids taken from the
 * patients' ids once initialized, and a row's tooltip (title and details of the patient) shows on
 * a long press where the screen can show tooltips.
 */
package com.brivitra.patientmanagement.patientlist.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.Drawables;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.patientlist.PatientListItemType;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

public class SimplePatientListAdapter extends PatientListAdapter {

    public SimplePatientListAdapter(PatientListAdapterListener listener, PatientListModel node, boolean selectable, OpenPatientSource openPatientSource) {
        super(listener, node, selectable, openPatientSource);
    }

    /**
     * Called once before the adapter is first shown.
     */
    public void initialize() {
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getNode().getPatients().get(position).getID().hashCode();
    }

    /**
     * Makes a long press on the view show the patient's tooltip.
     */
    protected void setupTooltip(PLPatient patient, View view, final TooltipBuilder tooltipBuilder) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Context context = v.getContext();
                if (context instanceof IRoverContext) {
                    ((IRoverContext) context).showTooltip(tooltipBuilder);
                    return true;
                }
                return false;
            }
        });
    }

    protected void setupHolderTooltip(RecyclerView.ViewHolder holder, TooltipBuilder tooltipBuilder) {
        setupTooltip(null, holder.itemView, tooltipBuilder);
    }

    /**
     * Shows an icon in the row's strip for each status the patient has (new results, new notes), and
     * names each in the tooltip.
     */
    protected void setStatusIcons(PLPatient patient, LinearLayout statusIcons, TooltipBuilder tooltipBuilder) {
        statusIcons.removeAllViews();
        for (PatientListItemType type : PatientListItemType.values()) {
            PatientListItemType.Status status = patient.getStatusFromType(type);
            if (status == null || status.getValue() == 0) {
                continue;
            }
            boolean results = type == PatientListItemType.Results;
            ImageView icon = new ImageView(statusIcons.getContext());
            icon.setImageResource(results ? Drawables.newResultsIcon : Drawables.newNotesIcon);
            statusIcons.addView(icon);
            tooltipBuilder.addLine(statusIcons.getContext().getString(results ? PatientManagementStrings.newResults : PatientManagementStrings.newNotes));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PLPatient patient = getNode().getPatients().get(position);
        TooltipBuilder tooltipBuilder = new TooltipBuilder(holder.itemView.getContext());
        tooltipBuilder.setTitle(patient.getTooltipTitle());
        tooltipBuilder.setDetails(patient.getTooltipDetails());
        setupHolderTooltip(holder, tooltipBuilder);
    }
}
