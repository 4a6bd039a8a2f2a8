/*
 * The editable collection fields of one specimen on the collection details screen, one row per
 * field in SpecimenField order: its label (marked when the task requires it) and the working
 * copy's value. Tapping a row opens that field's picker on the details screen.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.OccSettings;
import com.brivitra.clinical.lab.model.SpecimenField;
import com.brivitra.clinical.model.DataRequirement;

import java.util.ArrayList;

import app.alerts.core.LabHelper;

public class LabCollectionAdapter2 extends RecyclerView.Adapter<LabCollectionAdapter2.FieldViewHolder> {

    /**
     * One shared instance holds the field filter; the adapter itself never calls it, so the caller
     * decides which fields reach the list.
     */
    public static final Companion companion = new Companion();

    private final LabCollectionInfo collectionInfo;
    private final Context context;
    private final CollectionDetailsFragment fragment;
    private final OccSettings occSettings;
    /**
     * Kept by reference, not copied, so the rows follow this list's order and size, and a change
     * to the list shows only after the adapter is notified.
     */
    private final ArrayList<SpecimenField> fields;

    public LabCollectionAdapter2(LabCollectionInfo collectionInfo, Context context, CollectionDetailsFragment fragment,
                                 OccSettings occSettings, ArrayList<SpecimenField> fields) {
        this.collectionInfo = collectionInfo;
        this.context = context;
        this.fragment = fragment;
        this.occSettings = occSettings;
        this.fields = fields;
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The built-in two-line row supplies the text1 and text2 views that FieldViewHolder looks
        // up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        final SpecimenField field = fields.get(position);
        String label = context.getString(field.getFieldName(true));
        // A null occSettings marks no field, and only Required adds the marker; for example,
        // "Source" becomes "Source *" while an optional field keeps its plain label.
        if (occSettings != null && occSettings.requirementForField(field) == DataRequirement.Required) {
            label = label + " *";
        }
        holder.label.setText(label);
        // The value is read from collectionInfo again on every bind, so a change a picker makes
        // appears only after this row is bound again.
        holder.value.setText(collectionInfo.getValueTextForField(field, LabHelper.getSettings(fragment), context));
        // The listener is replaced on each bind because holders are recycled, and the captured
        // final field ties each tap to the field now shown in the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(field);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    private void openPicker(SpecimenField field) {
        // A field with no case here, such as Comment, falls to default, so tapping its row does
        // nothing.
        switch (field) {
            case DateTime:
                fragment.showDateTimePicker();
                break;
            case User:
                fragment.showUserPicker();
                break;
            case Department:
                fragment.showDepartmentPicker();
                break;
            case DrawType:
                fragment.showDrawTypePicker();
                break;
            case Source:
                fragment.showSourcePicker();
                break;
            case Container:
                fragment.showTubeTypePicker();
                break;
            default:
                break;
        }
    }

    public static final class Companion {
        /**
         * Every field but the comment, which the screen edits in its own section.
         */
        public boolean isEditableField(SpecimenField field) {
            return field != SpecimenField.Comment;
        }
    }

    static final class FieldViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        FieldViewHolder(View view) {
            super(view);
            // text1 gets the label and text2 the value, matching what onBindViewHolder sets.
            label = view.findViewById(android.R.id.text1);
            value = view.findViewById(android.R.id.text2);
        }
    }
}
