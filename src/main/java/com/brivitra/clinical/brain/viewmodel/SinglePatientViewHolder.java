/*
 * Binds a TaskCellModel to the views of one task row. The constructor looks up each child view by
 * id once and casts it. bindView then pushes the model's timeline state, title, icons, subtitle,
 * action buttons, click route and tooltip onto those cached views. Each view is either filled or
 * hidden on every bind, so a row bound again never keeps values from an earlier task.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.brain.BrainIds;
import com.brivitra.clinical.brain.DrawableRes;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.view.TimelineView;
import com.brivitra.clinical.brain.workflow.MenuEntryRoute;
import com.brivitra.clinical.brain.workflow.WorkflowRoute;

public final class SinglePatientViewHolder extends CellBinding<TaskCellModel> {
    private final View backgroundView;
    private final ImageView leftIcon;
    private final Button primaryButton;
    private final ImageView rightIcon;
    private final Button secondaryButton;
    private final TextView taskSubtitleLabel;
    private final TextView taskTitleLabel;
    private final TimelineView timeline;
    private final ImageView unsupportedImage;

    public SinglePatientViewHolder(View view) {
        super(view);
        // Each cast assumes the layout declares that id with a matching widget type; a mismatch
        // throws ClassCastException here rather than during binding.
        View timeView = view.findViewById(BrainIds.singlePatientTimeView);
        this.timeline = (TimelineView) timeView;
        View titleView = view.findViewById(BrainIds.taskNameLabel);
        this.taskTitleLabel = (TextView) titleView;
        View subtitleView = view.findViewById(BrainIds.taskNameSubtitle);
        this.taskSubtitleLabel = (TextView) subtitleView;
        View leftIconView = view.findViewById(BrainIds.taskLeftIcon);
        this.leftIcon = (ImageView) leftIconView;
        View rightIconView = view.findViewById(BrainIds.taskRightIcon);
        this.rightIcon = (ImageView) rightIconView;
        View primaryButtonView = view.findViewById(BrainIds.primaryActionButton);
        this.primaryButton = (Button) primaryButtonView;
        View secondaryButtonView = view.findViewById(BrainIds.secondaryActionButton);
        this.secondaryButton = (Button) secondaryButtonView;
        View selectableView = view.findViewById(BrainIds.selectableBackgroundView);
        this.backgroundView = selectableView;
        View unsupportedView = view.findViewById(BrainIds.unsupportedImageView);
        this.unsupportedImage = (ImageView) unsupportedView;
    }

    @Override
    public void bindView() {
        CellBindings.bindTimeline(this.timeline, getViewModel().getModel());
        TextView textView = this.taskTitleLabel;
        Context context = textView.getContext();
        // loadDrawable returns null when the model has no left icon, and setDrawableOrHide below
        // then hides leftIcon.
        Drawable leftDrawable = TaskViewBinders.loadDrawable(context, getViewModel().getLeftIconRes());
        TextView titleView = this.taskTitleLabel;
        Context titleContext = titleView.getContext();
        // Menu entry routes get an indicator icon on the right.
        Drawable rightDrawable = TaskViewBinders.loadDrawable(titleContext, getViewModel().getRouteAction() instanceof MenuEntryRoute ? Integer.valueOf(DrawableRes.menuEntryIndicator) : null);
        this.taskTitleLabel.setText(getViewModel().getTitle());
        TaskViewBinders.setDrawableOrHide(this.leftIcon, leftDrawable);
        TaskViewBinders.setDrawableOrHide(this.rightIcon, rightDrawable);
        TaskViewBinders.setTextOrHide(this.taskSubtitleLabel, getViewModel().getSubtitle());
        // Visibility values 0 and 8 are View.VISIBLE and View.GONE; the unsupported image is shown
        // whenever the model's editable flag is true.
        this.unsupportedImage.setVisibility(getViewModel().isEditable() ? 0 : 8);
        // Each button is bound first and then hidden when its action is null, so a hidden button
        // still holds a listener whose clicks do nothing.
        TaskViewBinders.bindActionButton(this.primaryButton, getViewModel().getPrimaryAction());
        TaskViewBinders.showIfNonNull(this.primaryButton, getViewModel().getPrimaryAction());
        TaskViewBinders.bindActionButton(this.secondaryButton, getViewModel().getSecondaryAction());
        TaskViewBinders.showIfNonNull(this.secondaryButton, getViewModel().getSecondaryAction());
        this.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The route is read from the current view model at click time, not captured at
                // bind, so a click after a later bind uses the newer task's route.
                WorkflowRoute routeAction = SinglePatientViewHolder.this.getViewModel().getRouteAction();
                if (routeAction != null) {
                    routeAction.start();
                }
            }
        });
        // This must follow setOnClickListener, which marks the view clickable; a row with no route
        // is then made non-clickable again.
        this.backgroundView.setClickable(getViewModel().getRouteAction() != null);
        ViewUtilsKt.setRoverToolTip(getView(), getViewModel().getTooltip());
    }
}
