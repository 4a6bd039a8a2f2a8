/*
 * Binds an EventItemViewModel to an event row: the timeline, a tinted triangle marker, a tinted
 * dashed-line background, the colored headline and a tooltip on the whole row. All four child
 * views are looked up once in the constructor and reused on every bind.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.brain.R;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.view.TimelineView;

import kotlin.jvm.internal.Intrinsics;

public final class EventCellBinding extends CellBinding<EventItemViewModel> {
    private final TextView titleLabel;
    private final TimelineView timeView;
    private final View backgroundView;
    private final View triangleView;

    @Override
    public void bindView() {
        CellBindings.bindTimeline(timeView, getViewModel().getTimeline());

        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that load the same drawable resource.
        Drawable sigTriangle = triangleView.getBackground().mutate();
        // SRC_ATOP paints the dark color only over the drawable's existing opaque pixels, so its
        // shape is kept.
        sigTriangle.setColorFilter(
            getViewModel().getDarkColor(),
            PorterDuff.Mode.SRC_ATOP
        );
        Drawable lineSection = backgroundView.getBackground().mutate();
        lineSection.setColorFilter(
            getViewModel().getDarkColor(),
            PorterDuff.Mode.SRC_ATOP
        );
        // The headline uses the same dark color as the marker and the line.
        titleLabel.setText(getViewModel().getHeadline());
        titleLabel.setTextColor(getViewModel().getDarkColor());
        ViewUtilsKt.setRoverToolTip(getView(), getViewModel().getTooltip());
    }

    public EventCellBinding(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The layout must contain all four ids; any missing one fails here rather than at bind
        // time.
        View findViewById = view.findViewById(R.id.single_patient_time_view);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.single_patient_time_view)");
        timeView = (TimelineView) findViewById;
        View findViewById2 = view.findViewById(R.id.single_patient_event_title_label);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "view.findViewById(R.id.s…atient_event_title_label)");
        titleLabel = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.single_patient_event_triangle_view);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "view.findViewById(R.id.s…ient_event_triangle_view)");
        triangleView = findViewById3;
        View findViewById4 = view.findViewById(R.id.single_patient_dash_line_background_view);
        Intrinsics.checkExpressionValueIsNotNull(findViewById4, "view.findViewById(R.id.s…ash_line_background_view)");
        backgroundView = findViewById4;
    }
}
