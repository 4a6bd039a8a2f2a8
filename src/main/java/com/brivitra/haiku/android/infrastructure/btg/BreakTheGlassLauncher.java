/*
 * Break-the-glass for a BreakTheGlassController.Listener screen: launch runs BtgManager's check of
 * the patient's record (one encounter, or the chart when none is given), dismiss removes it.
 */
package com.brivitra.haiku.android.infrastructure.btg;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public final class BreakTheGlassLauncher {
    private BreakTheGlassLauncher() {
    }

    public static <F extends Fragment & BreakTheGlassController.Listener> void launch(F listener, Patient patient, String encounterDAT,
                                                                                     OpenPatientSource source, BtgAction action) {
        BtgManager.start(listener.getChildFragmentManager(), patient.getID(), encounterDAT, source, action);
    }

    public static void dismiss(Fragment listener) {
        BtgManager.release(listener);
    }
}
