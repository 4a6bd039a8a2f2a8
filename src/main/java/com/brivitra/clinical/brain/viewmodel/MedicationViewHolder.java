/*
 * Binds a MedicationViewModel to a medication row. The constructor looks up the timeline, icon,
 * title, details, background and the two status icons once. bindView then copies the model's
 * values onto them each time a model is attached. The background's click listener reads the action
 * from whichever model is bound when the tap happens, so a reused holder follows its current
 * model.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.brain.BrainIds;
import com.brivitra.clinical.brain.view.TimelineView;
import com.brivitra.clinical.brain.workflow.WorkflowRoute;

/**
 * View holder for [MedicationViewModel]
 */
public final class MedicationViewHolder extends CellBinding<MedicationViewModel> {
    private final TimelineView timeView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView detailsView;
    private final View clickableBackground;
    private final ImageView jumpToIcon;
    private final ImageView unsupportedIcon;

    public MedicationViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(BrainIds.single_patient_time_view);
        this.timeView = (TimelineView) viewById;
        View viewById2 = view.findViewById(BrainIds.medication_icon_image_view);
        this.iconView = (ImageView) viewById2;
        View viewById3 = view.findViewById(BrainIds.medication_title_text_view);
        this.titleView = (TextView) viewById3;
        View viewById4 = view.findViewById(BrainIds.medication_details_text_view);
        this.detailsView = (TextView) viewById4;
        View viewById5 = view.findViewById(BrainIds.selectable_background_view);
        this.clickableBackground = viewById5;
        View viewById6 = view.findViewById(BrainIds.medication_jump_to_icon);
        this.jumpToIcon = (ImageView) viewById6;
        View viewById7 = view.findViewById(BrainIds.unsupported_icon);
        this.unsupportedIcon = (ImageView) viewById7;
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellBinding
    public void bindView() {
        CellBindings.bindTimeline(this.timeView, getViewModel().getTimelineItem());
        Integer iconRes = getViewModel().getIconRes();
        // A null icon resource leaves whatever image the view already shows.
        if (iconRes != null) {
            this.iconView.setImageResource(iconRes.intValue());
        }
        this.titleView.setText(getViewModel().getTitle());
        this.detailsView.setText(getViewModel().getSubtitle());
        // The details view is passed to showIfNonNull together with the subtitle it displays.
        TaskViewBinders.showIfNonNull(this.detailsView, getViewModel().getSubtitle());
        this.clickableBackground.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                WorkflowRoute action = MedicationViewHolder.this.getViewModel().getAction();
                if (action != null) {
                    action.start();
                }
            }
        });
        // Taps are accepted only when the model has a route; the listener also checks for null at
        // click time.
        this.clickableBackground.setClickable(getViewModel().getAction() != null);
        // The two icons always get opposite visibility values, so needsAction decides which one of
        // them is shown.
        this.unsupportedIcon.setVisibility(getViewModel().getNeedsAction() ? 0 : 8);
        this.jumpToIcon.setVisibility(getViewModel().getNeedsAction() ? 8 : 0);
        // The summary tooltip is set on the whole row view rather than on a child view.
        com.brivitra.clinical.brain.ViewUtilsKt.setRoverToolTip(getView(), getViewModel().getSummary());
    }
}
