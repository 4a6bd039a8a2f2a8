/*
 * Layout resource ids of the patient summary's results list.
 */
package app.modules.clinical.core;

import com.brivitra.rover.R;

public final class LayoutResources {
    public static final int resultItemLayout = R.layout.resultItemLayout;

    private LayoutResources() {
    }
}
