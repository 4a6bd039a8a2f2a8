/*
 * Once the patient has loaded, shows the encounter media list fragment. The fragment gets the
 * launching intent's extras as its arguments and a fixed tag. As a media viewer host, the activity
 * accepts viewer state changes and does nothing with them.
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
 * An activity that shows the encounter-based media viewer list for the loaded patient.
 *
 */
public final class EncounterBasedMediaViewerActivity extends BasePatientActivity implements MediaViewerHost {

    @Override
    public void onPatientLoaded(Patient patient, Encounter encounterContext, OpenPatientSource openSource) {
        // The base class handles the loaded patient first; the fragment is requested only after
        // that call returns.
        super.onPatientLoaded(patient, encounterContext, openSource);
        this.showFragment(EncounterMediaFragment.class, new FragmentTransactionBuilder.Callback<EncounterMediaFragment>() {
            @Override
            public void onTransaction(FragmentTransactionBuilder<EncounterMediaFragment> transaction) {
                Intrinsics.checkNotNullParameter(transaction, "transaction");
                Intent intent = getIntent();
                Intrinsics.checkNotNullExpressionValue(intent, "intent");
                // The fragment gets exactly the extras that started this activity, so whoever
                // launches it must put the fragment's inputs on the intent.
                transaction.setArguments(intent.getExtras());
                // A fixed tag that differs from the one the note attachments activity uses for its
                // fragment.
                transaction.setTag("EncounterBasedMediaViewerListFragment");
            }
        });
    }

    @Override
    public void onViewerStateChanged(boolean first, boolean second, boolean third) {
        // Nothing to update in this activity.
    }
}
