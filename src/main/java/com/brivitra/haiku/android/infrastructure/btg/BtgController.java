/*
 * Break-the-glass for a BtgControllerDelegate screen: requestAccess runs BtgManager's check for
 * the record and action, and dismiss removes it once the delegate has its outcome.
 */
package com.brivitra.haiku.android.infrastructure.btg;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.controller.BtgControllerDelegate;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public final class BtgController {
    private BtgController() {
    }

    public static <F extends Fragment & BtgControllerDelegate> void requestAccess(F delegate, Patient patient, String encounterDAT,
                                                                                 OpenPatientSource source, BtgAction action) {
        BtgManager.start(delegate.getChildFragmentManager(), patient.getID(), encounterDAT, source, action);
    }

    public static void dismiss(Fragment delegate) {
        BtgManager.release(delegate);
    }
}
