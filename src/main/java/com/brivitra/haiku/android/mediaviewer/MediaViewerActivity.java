/*
 * The patient's media viewer. createIntent opens it for a patient; in pick mode a chosen document
 * is to come back as the result's "ImageID" extra (RESULT_OK), limited to the given file extensions.
 */
package com.brivitra.haiku.android.mediaviewer;

import android.content.Context;
import android.content.Intent;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.util.ArrayList;
import java.util.Set;

public final class MediaViewerActivity extends BasePatientActivity implements MediaViewerHost {

    public static final String EXTRA_PICK_MODE = "PickMode";
    public static final String EXTRA_EXTENSIONS = "Extensions";

    public static Intent createIntent(Context context, Patient patient, OpenPatientSource source,
                                      boolean pickMode, Set<String> extensions) {
        Intent intent = createIntent(context, MediaViewerActivity.class, patient, null, source);
        intent.putExtra(EXTRA_PICK_MODE, pickMode);
        if (extensions != null) {
            intent.putStringArrayListExtra(EXTRA_EXTENSIONS, new ArrayList<>(extensions));
        }
        return intent;
    }

    @Override
    public void onViewerStateChanged(boolean first, boolean second, boolean third) {
        // Nothing to update in this activity.
    }
}
