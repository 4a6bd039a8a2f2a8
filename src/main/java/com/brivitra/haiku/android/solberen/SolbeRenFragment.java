/*
 * A patient header: the host's patient (PatientContext) by name, with the location, demographics,
 * attending providers and a detail line handed in before it is shown. Without setShowHeader(true)
 * it shows nothing.
 */
package com.brivitra.haiku.android.solberen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

/**
 * Builds a vertical stack of text lines once, when the view is created, from values the setters
 * stored earlier, with the patient name read from the host activity at that moment. Setter calls
 * made after onCreateView do not change a header already built. Lines with no text are left out,
 * so the header holds zero to five lines in a fixed order: name, location, demographics, attending
 * providers, detail.
 */
public class SolbeRenFragment extends BaseFragment<Object, Object> {
    private boolean showHeader;
    private String location;
    private String demographics;
    private String attendingProviders;
    private String detailText;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDemographics(String demographics) {
        this.demographics = demographics;
    }

    public void setAttendingProviders(String attendingProviders) {
        this.attendingProviders = attendingProviders;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    /**
     * Gives null when the fragment is detached, since a null activity fails instanceof, or when
     * the host is not a PatientContext; getEncounter follows the same rule.
     */
    public Patient getPatient() {
        return getActivity() instanceof PatientContext ? ((PatientContext) getActivity()).getPatient() : null;
    }

    public Encounter getEncounter() {
        return getActivity() instanceof PatientContext ? ((PatientContext) getActivity()).getEncounter() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment with no view at all, not an empty layout.
        if (!showHeader) {
            return null;
        }
        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        Patient patient = getPatient();
        // With no patient the name is null and addLine skips it, so the header then begins with
        // the location.
        addLine(header, R.id.headerPatientName, patient != null ? patient.getName() : null);
        addLine(header, R.id.headerLocation, location);
        addLine(header, R.id.headerDemographics, demographics);
        addLine(header, R.id.headerAttendingProviders, attendingProviders);
        addLine(header, R.id.headerDetail, detailText);
        return header;
    }

    private static void addLine(LinearLayout header, int id, String text) {
        // isEmpty is true for both null and "", so an unset field adds no line; each line that is
        // added keeps its resource id so it can be found with findViewById.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView line = new TextView(header.getContext());
        line.setId(id);
        line.setText(text);
        header.addView(line);
    }
}
