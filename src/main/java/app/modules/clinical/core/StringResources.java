/*
 * String ids of the results grid.
 */
package app.modules.clinical.core;

import com.brivitra.rover.R;

/**
 * String resource ids, not text: ResultFormatter passes referenceRangeLabel to Context.getString
 * for the tooltip's reference range line.
 */
public final class StringResources {
    public static final int loadMore = R.string.result_grid_load_more;
    public static final int referenceRangeLabel = R.string.result_grid_reference_range_label;

    private StringResources() {
    }
}
