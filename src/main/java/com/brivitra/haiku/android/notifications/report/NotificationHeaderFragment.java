/*
 * Patient header placed above a notification report. The SolbeRenFragment base builds the
 * view with its header turned on. This class then adds 12dp padding, a 6dp elevation and a
 * background color, and a tap opens the patient's chart with PushNotification as the source.
 */
package com.brivitra.haiku.android.notifications.report;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.haiku.android.ColorIds;
import com.brivitra.haiku.android.solberen.SolbeRenFragment;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.ViewUtils;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class NotificationHeaderFragment extends SolbeRenFragment {

    private int dpToPx(int dp){
        return ViewUtils.dpToPx(getActivity(), dp);
    }

    private void openPatient() {
        // Does nothing when getHaikuActivity returns null; without an encounter the DAT passed is
        // null.
        if (getHaikuActivity() != null) {
            String dat = getEncounter() == null ? null : getEncounter().getDAT();
            OpenPatientUriParser.openWithoutMenuEntry(getHaikuActivity(), getPatient().getID(), dat, OpenPatientSource.PushNotification);
        }
    }

    private void applyElevation(View view) {
        // setElevation exists only from Lollipop on, so older versions keep a flat view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(dpToPx(6));
        }
    }

    private void applyPadding(View view){
        int padding = dpToPx(12);
        view.setPadding(padding, padding, padding, padding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView, so the flag is already in place when the base creates the
        // view.
        setShowHeader(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view is returned as is, with no padding, elevation, color or click handler.
        if (view == null) return null;
        applyPadding(view);
        applyElevation(view);

        int backgroundColor = getResources().getColor(ColorIds.backgroundColor);
        view.setBackgroundColor(backgroundColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatient();
            }
        });
        return view;
    }
}
