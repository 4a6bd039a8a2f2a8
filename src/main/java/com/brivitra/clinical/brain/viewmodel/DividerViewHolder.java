/*
 * Binds a SinglePatientCellModel to a divider row. The timeline comes from the model's getModel,
 * and the divider icon from its change code.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;
import android.widget.ImageView;

import com.brivitra.clinical.brain.BrainIds;
import com.brivitra.clinical.brain.view.TimelineView;

public final class DividerViewHolder extends CellBinding<SinglePatientCellModel> {
    private final TimelineView timeView;
    private final ImageView dividerIcon;

    public DividerViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(BrainIds.single_patient_time_view);
        this.timeView = (TimelineView) viewById;
        View viewById2 = view.findViewById(BrainIds.single_patient_divider_icon);
        this.dividerIcon = (ImageView) viewById2;
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellBinding
    public void bindView() {
        CellBindings.bindTimeline(this.timeView, getViewModel().getModel());
        Integer changeCode = getViewModel().getChangeCode();
        // A null change code sets resource 0. The icon view is then passed to showIfNonNull with
        // that same change code.
        this.dividerIcon.setImageResource(changeCode != null ? changeCode.intValue() : 0);
        TaskViewBinders.showIfNonNull(this.dividerIcon, getViewModel().getChangeCode());
    }
}
