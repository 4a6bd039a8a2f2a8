/*
 * View ids of the results grid's cell and row layouts.
 */
package app.modules.clinical.core;

import com.brivitra.rover.R;

public final class IdResources {
    public static final int cellViewId = R.id.result_grid_cell_view;
    public static final int progressBarId = R.id.result_grid_progress_bar;
    public static final int labelTextId = R.id.result_grid_label_text;

    private IdResources() {
    }
}
