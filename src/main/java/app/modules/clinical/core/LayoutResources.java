/*
 * Layout resource ids of the patient summary's results list and results grid.
 */
package app.modules.clinical.core;

import com.brivitra.rover.R;

public final class LayoutResources {
    public static final int resultItemLayout = R.layout.resultItemLayout;
    public static final int cellLayout = R.layout.result_grid_cell;
    public static final int compactCellLayout = R.layout.result_grid_cell_compact;
    public static final int rowLayout = R.layout.result_grid_row;

    private LayoutResources() {
    }
}
