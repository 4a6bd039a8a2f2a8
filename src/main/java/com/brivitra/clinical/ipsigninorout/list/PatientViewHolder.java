/*
 * Binds one Patient to a RecyclerView row, showing name, age and gender, MRN, date of birth,
 * status, room and bed, assigned provider, a selection checkbox and a photo. The same facts are
 * gathered by LineCollector into one newline-joined tooltip for the row, with empty pieces left
 * out. Checkbox clicks report the grouper id, patient id and new checked state to PatientCallback.
 * Clicking the row clicks the checkbox, so both paths run the same listener. bind must run before
 * any click because the listener reads the fields it sets.
 */
package com.brivitra.clinical.ipsigninorout.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.ReassignViewModel;
import com.brivitra.clinical.ipsigninorout.DimenRes;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.clinical.ipsigninorout.communication.Patient;
import com.brivitra.haiku.android.text.AccessibilityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PatientViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    private final PatientCallback callback;

    /**
     * Set by bind and sent back with every selection callback.
     */
    private String grouperId;

    private Patient patient;

    /**
     * Instantiates a new PatientViewHolder.
     * @param _itemView      A view representing a visual patient view
     * @param _callback      A callback object handling operations that originated in item view
     */
    public PatientViewHolder(@NonNull View _itemView, @NonNull PatientCallback _callback) {
        super(_itemView);
        rootView = _itemView;
        callback = _callback;
        ((CheckBox) (rootView.findViewById(ViewIds.patientSelectCheckBox))).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                final String id = patient.getId();
                if (id != null) {
                    callback.onPatientSelected(
                            grouperId,
                            id,
                            ((CheckBox) rootView.findViewById(ViewIds.patientSelectCheckBox))
                                    .isChecked()
                    );
                }

            }
        }));
        _itemView.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                ((CheckBox) rootView.findViewById(ViewIds.patientSelectCheckBox))
                        .performClick();
            }
        }));
    }

    /**
     * Formats the given string resource, or returns null if any argument is null or an empty string.
     */
    private final String formatText(@StringRes int formatStringRes, Object... args) {
        // Returns null if any argument is null or is an empty String; other argument types are
        // checked only for null. For example, an empty MRN gives null, and addLine then drops it.
        for (int index = 0; index < args.length; ++index) {
            Object arg = args[index];
            boolean valid = true;
            if (arg == null || arg instanceof String && ((CharSequence) arg).length() == 0) {
                valid = false;
            }

            if (!valid) {
                return null;
            }
        }

        String formatted = this.getContext().getString(formatStringRes);
        Object[] item = Arrays.copyOf(args, args.length);
        formatted = String.format(formatted, Arrays.copyOf(item, item.length));
        return formatted;
    }

    private final Context getContext() {
        return this.rootView.getContext();
    }

    /**
     * Each view shows the raw value, while the tooltip receives a described version built from a
     * string resource.
     */
    public final void bind(String grouperId, Patient patient, boolean isSelected, Bitmap patientIcon) {
        this.grouperId = grouperId;
        this.patient = patient;
        ((TextView) rootView.findViewById(ViewIds.patientNameTextView))
                .setText(patient.getName());

        LineCollector lines =  new LineCollector();
        lines.addLine(patient.getName());

        // Age and gender are joined by one space with %s; a null value prints as "null", so this
        // line is never empty and always reaches the tooltip.
        String ageAndGender = String.format("%s %s", Arrays.copyOf(new Object[]{patient.getAge(), patient.getGender()}, 2));
       ((TextView)rootView.findViewById(ViewIds.patientAgeAndGenderTextView)).setText(ageAndGender);
        lines.addLine(ageAndGender);

        ((TextView)rootView.findViewById(ViewIds.patientMrnTextView)).setText(patient.getMrn());
        lines.addLine(formatText(ReassignViewModel.patient_mrn_description, patient.getMrn()));

        ((TextView)rootView.findViewById(ViewIds.patientDobTextView)).setText(patient.getDob());
        lines.addLine(formatText(ReassignViewModel.patient_dob_description, patient.getDob()));

        ((CheckBox)rootView.findViewById(ViewIds.patientSelectCheckBox))
                .setChecked(isSelected);
        // The status is treated as present only when both the status icon and the status text are
        // non-empty.
        boolean statusMissing;
        CharSequence text;
        if (patient.getStatusIcon() != null) {
            text =patient.getStatusIcon();
            if (text == null || text.length()==0) {
                statusMissing = true;
            } else {
                statusMissing = false;
            }
        } else {
            statusMissing = true;
        }
        if (!statusMissing) {
            text = ((CharSequence)patient.getStatusText());
            if (text == null || text.length()==0) {
                statusMissing = true;
            } else {
                statusMissing = false;
            }
        } else {
            statusMissing = true;
        }

        if (!statusMissing) {
            text = (CharSequence)patient.getStatusIcon();
            // Only an "ADT_LOA" status sets the leave-of-absence icon, the status text and a
            // tooltip line; any other value clears both views here, though they are
            // still made visible.
            if (text != null && text.hashCode() == -414539152 && text.equals("ADT_LOA")) {
                ((ImageView)rootView.findViewById(ViewIds.patientStatusIconImageView))
                        .setImageResource(DimenRes.ic_leave_of_absence);
                ((TextView)rootView.findViewById(ViewIds.patientStatusTextView))
                        .setText(patient.getStatusText());
                lines.addLine(patient.getStatusText());
            } else {
                ((ImageView)rootView.findViewById(ViewIds.patientStatusIconImageView))
                        .setImageDrawable(null);
                ((TextView)rootView.findViewById(ViewIds.patientStatusTextView))
                        .setText(null);
            }

            ((ImageView)rootView.findViewById(ViewIds.patientStatusIconImageView)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(ViewIds.patientStatusTextView)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)rootView.findViewById(ViewIds.patientStatusIconImageView)).setVisibility(View.GONE);
            ((TextView)rootView.findViewById(ViewIds.patientStatusTextView)).setVisibility(View.GONE);
        }
        ((TextView)rootView.findViewById(ViewIds.patientRoomBedTextView)).setText(patient.getRoomBed());
        lines.addLine(formatText(ReassignViewModel.patient_room_bed_description, patient.getRoomBed()));
        ((TextView)rootView.findViewById(ViewIds.patientAssignedProviderTextView)).setText(patient.getAssignedProvider());
        lines.addLine(formatText(ReassignViewModel.patient_assigned_provider_description, patient.getAssignedProvider()));

        // Called after every line has been added, so the tooltip covers the whole row.
        lines.showTooltip(rootView);
        // A null bitmap falls back to the default patient photo drawable.
        if (patientIcon != null) {
            ((ImageView)rootView.findViewById(ViewIds.patientPhotoImageView)).setImageBitmap(patientIcon);
        } else {
            ((ImageView)rootView.findViewById(ViewIds.patientPhotoImageView)).setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), DimenRes.ic_default_patient_photo));
        }

    }

    private static final class LineCollector {
        private final List<String> lines;

        private final String joinLines() {

            // Joins the lines with newline separators, so ["A", "B"] becomes "A\nB".
            return CollectionsKt.joinToString((Iterable)this.lines, (CharSequence)"\n", "", "", -1, "...", null);
        }

        public final void addLine(@Nullable String line) {
            boolean empty;
            // Null and empty lines are skipped; other lines keep their order, and duplicates are
            // kept.
            if (line != null && line.length() != 0) {
                empty = false;
            } else {
                empty = true;
            }

            if (!empty) {
                lines.add(line);
            }

        }

        public final void showTooltip(@NonNull View view) {

            AccessibilityUtils.setTooltip(view, this.joinLines());
        }

        public LineCollector() {
            this.lines = (List)(new ArrayList());
        }
    }
}
