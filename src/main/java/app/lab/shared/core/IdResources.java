/*
 * The lab patient list's row layout, by resource id.
 */
package app.lab.shared.core;

import com.brivitra.rover.R;

public final class IdResources {
    private IdResources() {
    }

    public static final int labPatientListItem = R.layout.labPatientListItem;
}
