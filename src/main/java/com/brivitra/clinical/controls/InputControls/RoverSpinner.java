/*
 * Spinner that keeps a RequirementSpinnerAdapter in step with its own state. Enabling or disabling
 * turns the adapter's hint on or off, and each setSelection is passed on through toggleSelection.
 */
package com.brivitra.clinical.controls.InputControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class RoverSpinner extends Spinner {

    public RoverSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // notifyDataSetChanged redraws the rows so the hint change shows. This step is skipped
        // before an adapter is set.
        if (getAdapter() != null) {
            ((RequirementSpinnerAdapter) getAdapter()).setHintEnabled(enabled);
            ((RequirementSpinnerAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Selects the given position and passes the selection on to the adapter.
     *
     * @param position The position in the adapter. It is indexed starting with 0. e.g. (0, ..., getAdapter().getCount() - 1)
     */
    @Override
    public void setSelection(int position) {
        // The adapter must already be set and must be a RequirementSpinnerAdapter, because of the
        // cast on the next line.
        super.setSelection(position);
        ((RequirementSpinnerAdapter) getAdapter()).toggleSelection(position);
    }
}
