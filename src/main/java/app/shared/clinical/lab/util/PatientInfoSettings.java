package app.shared.clinical.lab.util;

import com.brivitra.communication.EpicSettings;

/** Whether collection asks for the arrived-patient step; no setting in the code turns it on. */
public final class PatientInfoSettings {
    private PatientInfoSettings() {
    }

    public static boolean isRequired(EpicSettings settings) {
        return false;
    }
}
