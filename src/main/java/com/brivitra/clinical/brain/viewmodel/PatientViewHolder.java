/*
 * Binds a PatientCellViewModel to one patient row: name, location, event text, a loading spinner,
 * a status overlay and three interval task columns. The views are looked up once in the
 * constructor, and bindView reapplies every value on each bind. A non-empty status message shows
 * the overlay in place of the interval columns. Each column gets a rounded, bordered background
 * built by BackgroundFactory, highlighted when its slot equals the primary interval.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.brivitra.clinical.brain.BrainIds;
import com.brivitra.clinical.brain.BrainIntervalLayout;
import com.brivitra.clinical.brain.BrainColorIds;
import com.brivitra.clinical.brain.model.TimeSlot;
import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.haiku.android.text.ViewUtils;

import java.util.Objects;

public final class PatientViewHolder extends CellBinding<PatientCellViewModel> {
    private final TextView patientLabel;
    private final LinearLayout statusIcons;
    private final TextView locationLabel;
    private final TextView eventLabel;
    private final ConstraintLayout intervalContainer;
    private final FrameLayout overdueBackground;
    private final BrainIntervalLayout overdueIntervalTasks;
    private final FrameLayout currentBackground;
    private final BrainIntervalLayout currentIntervalTasks;
    private final FrameLayout nextBackground;
    private final BrainIntervalLayout nextIntervalTasks;
    private final FrameLayout filmBackground;
    private final TextView filmText;
    private final ProgressBar contentProgress;

    public PatientViewHolder(View view) {
        super(view);

        // Each lookup is cast straight away: a wrong view type throws ClassCastException here, and
        // a missing id leaves the field null so that bindView fails later.
        View findViewById = view.findViewById(BrainIds.patient_label);
        patientLabel = (TextView) findViewById;

        View findViewById2 = view.findViewById(BrainIds.statusIcons);
        statusIcons = (LinearLayout) findViewById2;

        View findViewById3 = view.findViewById(BrainIds.location_label);
        locationLabel = (TextView) findViewById3;

        View findViewById4 = view.findViewById(BrainIds.event_label);
        eventLabel = (TextView) findViewById4;

        View findViewById5 = view.findViewById(BrainIds.interval_layout_container);
        intervalContainer = (ConstraintLayout) findViewById5;

        View findViewById6 = view.findViewById(BrainIds.overdue_interval_background);
        overdueBackground = (FrameLayout) findViewById6;
        View findViewById7 = view.findViewById(BrainIds.overdue_interval_tasks);
        overdueIntervalTasks = (BrainIntervalLayout) findViewById7;

        View findViewById8 = view.findViewById(BrainIds.current_interval_background);
        currentBackground = (FrameLayout) findViewById8;
        View findViewById9 = view.findViewById(BrainIds.current_interval_tasks);
        currentIntervalTasks = (BrainIntervalLayout) findViewById9;

        View findViewById10 = view.findViewById(BrainIds.next_interval_background);
        nextBackground = (FrameLayout) findViewById10;
        View findViewById11 = view.findViewById(BrainIds.next_interval_tasks);
        nextIntervalTasks = (BrainIntervalLayout) findViewById11;

        View findViewById12 = view.findViewById(BrainIds.film);
        filmBackground = (FrameLayout) findViewById12;
        View findViewById13 = view.findViewById(BrainIds.film_text);
        filmText = (TextView) findViewById13;

        View findViewById14 = view.findViewById(BrainIds.content_progress);
        contentProgress = (ProgressBar) findViewById14;
    }

    /**
     * Null or empty text hides the view with GONE, which also removes its layout space.
     */
    private final void setTextAndVisibility(TextView view, CharSequence newText) {
        view.setText(newText);
        setViewVisible(view, !TextUtils.isEmpty(newText));
    }

    /**
     * A missing slot makes the background INVISIBLE, which keeps its layout space. Otherwise the
     * highlight is chosen by Objects.equals against the primary interval, so the current column
     * and any other slot equal to it get highlight colors.
     */
    private final void setBackgroundForState(FrameLayout layout, TimeSlot timeState) {
        if (timeState == null) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            BackgroundFactory backgroundFactory = BackgroundFactory.INSTANCE;
            Context context = layout.getContext();
            layout.setBackground(
                    backgroundFactory.createBackground(context,
                            Objects.equals(timeState, getViewModel().getPrimaryInterval())));
        }
    }

    /**
     * A null interval leaves whatever the layout last bound in place; only setBackgroundForState
     * hides that column's background.
     */
    private final void bindIntervalTasks(BrainIntervalLayout layout, TimeSlot interval, boolean isVisible) {
        if (interval != null) {
            layout.bindPatient(interval, isVisible);
        }
    }

    private final View setViewVisible(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    private final TextView setStyledText(TextView view, String newText, int style) {
        setText(view, newText);
        view.setTypeface(Typeface.DEFAULT, style);
        return view;
    }

    private final void setText(TextView view, String newText) {
        view.setText(newText);
    }

    @Override
    public void bindView() {
        PatientCellViewModel viewModel = getViewModel();

        // The style flags go straight to setTypeface as the Typeface style argument.
        setStyledText(patientLabel, viewModel.getName(), viewModel.getStyleFlags());
        setText(locationLabel, viewModel.getLocation());

        setViewVisible(contentProgress, viewModel.isLoading());

        // The overlay and the interval container are opposites: a non-empty status message shows
        // the overlay and hides the intervals. getStatusMessage must not return null.
        setViewVisible(filmBackground, (viewModel.getStatusMessage().length() > 0));
        setViewVisible(intervalContainer, (viewModel.getStatusMessage().length() == 0));
        // While loading, the intervals stay visible at half opacity under the spinner.
        intervalContainer.setAlpha(viewModel.isLoading() ? 0.5F : 1.0F);
        setText(filmText, viewModel.getStatusMessage());

        setTextAndVisibility(eventLabel, viewModel.getDisplayText());

        // The overdue column is bound from getMetaInfo, and the current and next columns from the
        // primary and secondary intervals.
        bindIntervalTasks(overdueIntervalTasks, viewModel.getMetaInfo(), viewModel.isVisible());
        bindIntervalTasks(currentIntervalTasks, viewModel.getPrimaryInterval(), viewModel.isVisible());
        bindIntervalTasks(nextIntervalTasks, viewModel.getSecondaryInterval(), viewModel.isVisible());
        setBackgroundForState(overdueBackground, viewModel.getMetaInfo());
        setBackgroundForState(currentBackground, viewModel.getPrimaryInterval());
        setBackgroundForState(nextBackground, viewModel.getSecondaryInterval());
    }

    public final LinearLayout getStatusIcons() {
        return statusIcons;
    }

    /**
     * Holds no state, so one shared INSTANCE serves all rows.
     */
    private static final class BackgroundFactory {
        public static final BackgroundFactory INSTANCE = new BackgroundFactory();

        private BackgroundFactory() {
        }

        public final GradientDrawable createBackground(Context context, boolean highlight) {
            // Highlighted backgrounds take both colors from ColorIds through ThemeUtils.getThemeAttrColor, and plain
            // ones take them from BrainColorIds through ContextCompat.getColor.
            int color = highlight ? androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.highlightBorderColor)
                    : ContextCompat.getColor(context, BrainColorIds.intervalBorderColor);
            int backgroundColor = highlight ? androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.highlightBackgroundColor)
                    : ContextCompat.getColor(context, BrainColorIds.intervalBackgroundColor);
            return createDrawable(color, backgroundColor, context);
        }

        public final GradientDrawable createDrawable(int color, int backgroundColor, Context context) {
            GradientDrawable drawable = new GradientDrawable();
            // The 1 dp border and 8 dp corners are converted to pixels for the context's screen density.
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(ViewUtils.dpToPx(context, 1), color);
            drawable.setCornerRadius(ViewUtils.dpToPx(context, 8));
            drawable.setColor(backgroundColor);
            return drawable;
        }
    }
}
