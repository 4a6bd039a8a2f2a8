/*
 * Entry points that host fragments use to start or dismiss the take / put-back worker, and to
 * check whether the feature is on.
 */
package app.alerts.core;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.EpicSettings;
import com.brivitra.patientmanagement.patientlist.model.LabProperties;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

public final class TakePutBackLauncher {
    public static boolean isLabTakeEnabled(EpicSettings epicSettings) {
        // True only when the setting equals 1 as text; null or any other value gives false.
        return TextUtils.equals(epicSettings.getSetting("labTakeEnabled"), "1");
    }

    public static <F extends Fragment & TakePutBackFragment.Host> void showTakePutBack(
            F fragment, PLPatient patient) {
        // if the test does not belong to this user, requires the take, otherwise puts back
        boolean requiresTake = (patient.getLabProperties().getResponsibility() != LabProperties.Responsibility.TakenByMe);
        // Without cancel, the conflict dialog has no defer button and teardown reports failure.
        boolean allowCancel = false;


        TakePutBackFragment.show(fragment, requiresTake, allowCancel, patient.getID(), patient.getDAT());
    }


    public static <F extends Fragment & TakePutBackFragment.Host> void showTakePutBackFor(
            F fragment, boolean requiresTake, boolean allowCancel, String patientId, String dat) {
        TakePutBackFragment.show(fragment, requiresTake, allowCancel, patientId, dat);
    }


    public static <F extends Fragment & TakePutBackFragment.Host> void dismissTakePutBack(
            F fragment) {
        TakePutBackFragment.remove(fragment);
    }
}
