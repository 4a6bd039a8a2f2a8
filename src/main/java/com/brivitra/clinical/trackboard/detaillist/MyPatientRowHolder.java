/*
 * Row holder for the my-patients list. It inflates the patientcell layout, looks up the
 * provider-detail, attending and vitals views once, and fills them from an EDTrackboardPatient on
 * each bind, after the base TrackboardItem binds the shared fields. Taps on the row are handled by
 * the holder itself.
 */
package com.brivitra.clinical.trackboard.detaillist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.VitalsFormatter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MyPatientRowHolder extends TrackboardItem {
    private final TextView attendingText;
    private final TextView trackNameText;
    private final View vitalsView;

    public MyPatientRowHolder(ViewGroup viewGroup, RowClickListener rowClickListener) {
        // With attachToRoot false, the inflated row is not added to the parent, so the
        // RecyclerView can attach it later.
        super(LayoutInflater.from(viewGroup != null ? viewGroup.getContext() : null).inflate(R.layout.patientcell, viewGroup, false), rowClickListener);
        View nameView = this.itemView.findViewById(R.id.trtName);
        Intrinsics.checkNotNullExpressionValue(nameView, "itemView.findViewById(R.id.trtName)");
        this.trackNameText = (TextView) nameView;
        View attendingView = this.itemView.findViewById(R.id.attending);
        Intrinsics.checkNotNullExpressionValue(attendingView, "itemView.findViewById(R.id.attending)");
        this.attendingText = (TextView) attendingView;
        // Unlike the two text views, vitalsView gets no null check and is passed as is to
        // showVitals.
        this.vitalsView = this.itemView.findViewById(R.id.vitals);
        this.itemView.setOnClickListener(this);
    }

    @Override // com.brivitra.clinical.trackboard.common.TrackboardItem
    public void bindPatient(EDTrackboardPatient patient, boolean selected, boolean highlighted) {
        Intrinsics.checkNotNullParameter(patient, "patient");
        // The base class binds the shared row state before the fields specific to this row are
        // filled.
        super.bindPatient(patient, selected, highlighted);
        CharSequence providerDetail = patient.getProviderDetail();
        // A null or empty provider detail hides the line with GONE (8), so it takes no space.
        // Otherwise the line is made VISIBLE (0) and filled, which also restores a recycled row
        // that was hidden.
        if (!(providerDetail == null || providerDetail.length() == 0)) {
            TextView textView = this.trackNameText;
            textView.setVisibility(View.VISIBLE);
            textView.setText(patient.getProviderDetail());
        } else {
            this.trackNameText.setVisibility(View.GONE);
        }
        TextView attendingTextView = this.attendingText;
        // The attending provider is inserted into the attending_format string resource, so the
        // label wording comes from resources.
        attendingTextView.setText(attendingTextView.getContext().getString(R.string.attending_format, patient.getAttendingProvider()));
        // The patient's nursing vitals go through k.G0 before showVitals renders them into
        // vitalsView.
        VitalsFormatter.Companion.showVitals(CollectionsKt.toList(patient.getNursing().getVitals()), this.vitalsView);
    }
}
