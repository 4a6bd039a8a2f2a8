/*
 * Once the patient has loaded, shows the note attachments fragment. The fragment gets the
 * launching intent's extras as its arguments and a fixed tag. As a media viewer host, the activity
 * accepts viewer state changes and ignores them.
 */
package com.brivitra.haiku.android.infrastructure.reports;

import android.content.Intent;

import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.fragments.FragmentTransactionBuilder;
import com.brivitra.haiku.android.mediaviewer.MediaViewerHost;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import kotlin.jvm.internal.Intrinsics;

/**
 * An activity that shows the note attachments media viewer for the loaded patient.
 *
 */
public final class NoteAttachmentsMediaViewerActivity extends BasePatientActivity implements MediaViewerHost {

    @Override
    public void onPatientLoaded(Patient patient, Encounter encounterContext, OpenPatientSource openSource) {
        // The base class processes the loaded patient before the fragment is requested.
        super.onPatientLoaded(patient, encounterContext, openSource);
        this.showFragment(NoteAttachmentsFragment.class, new FragmentTransactionBuilder.Callback<NoteAttachmentsFragment>() {
            @Override
            public void onTransaction(FragmentTransactionBuilder<NoteAttachmentsFragment> transaction) {
                Intrinsics.checkNotNullParameter(transaction, "transaction");
                Intent intent = getIntent();
                Intrinsics.checkNotNullExpressionValue(intent, "intent");
                // The fragment's arguments are the launching intent's extras unchanged, so the
                // caller's intent must carry everything the fragment needs.
                transaction.setArguments(intent.getExtras());
                // A fixed tag, distinct from the encounter media activity's tag.
                transaction.setTag("NoteAttachmentsMediaViewerFragment");
            }
        });
    }

    @Override
    public void onViewerStateChanged(boolean first, boolean second, boolean third) {
        // Nothing to update in this activity.
    }
}
