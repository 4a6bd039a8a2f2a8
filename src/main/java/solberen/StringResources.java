/*
 * String resource ids of the patient summary screens.
 */
package solberen;

import com.brivitra.rover.R;

public final class StringResources {
    public static final int patientSummaryTitle = R.string.patientSummaryTitle;

    private StringResources() {
    }
}
