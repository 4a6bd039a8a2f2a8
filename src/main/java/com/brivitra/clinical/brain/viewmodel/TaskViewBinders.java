/*
 * Stateless helpers that turn a Task into styled text and push view-model values onto Android
 * widgets. buildTitle and buildSubtitle are called while a TaskCellModel is built. The bind
 * helpers are called from SinglePatientViewHolder.bindView. Each bind helper either fills a view
 * or hides it, so the row collapses around missing values.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.brain.BrainColors;
import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.model.Task;
import com.brivitra.clinical.brain.model.TaskInfo;
import com.brivitra.clinical.brain.model.TaskStatus;
import com.brivitra.clinical.brain.workflow.RouteItem;

public final class TaskViewBinders {

    /**
     * The listener captures routeItem as passed, so a null item gives a button whose clicks do
     * nothing, with null text and full opacity; a dismissible item is drawn at half opacity.
     */
    public static final void bindActionButton(Button button, final RouteItem routeItem) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RouteItem clickedItem = routeItem;
                if (clickedItem != null) {
                    clickedItem.execute();
                }
            }
        });
        button.setText(routeItem != null ? routeItem.getTitle() : null);
        button.setAlpha((routeItem != null && routeItem.isDismissible()) ? 0.5f : 1.0f);
    }

    /**
     * Returns null for a null resource id, which lets callers pass an optional id straight through
     * to setDrawableOrHide.
     */
    public static final Drawable loadDrawable(Context context, Integer num) {
        if (num != null) {
            return context.getResources().getDrawable(num.intValue());
        }
        return null;
    }

    /**
     * Never returns null: with no detail it returns an empty builder, which setTextOrHide sees as
     * length 0 and hides.
     */
    public static final CharSequence buildSubtitle(Task task) {
        CharSequence taskDetail = getTaskDetail(task);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (taskDetail != null) {
            // Completed tasks are shown greyed out.
            if (task.getIsComplete()) {
                MedicationTextBuilder.appendSpan(spannableStringBuilder, taskDetail, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ForegroundColorSpan(Color.GRAY));
            } else {
                spannableStringBuilder.append(taskDetail);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * A completed task gets its name, an optional skipped label and its start time, all in the
     * same foreground color as completed subtitles. An open task gets its plain name, plus a
     * discontinued label in the discontinued color when its info has a discontinued time.
     */
    public static final CharSequence buildTitle(Task task, Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (task.getIsComplete()) {
            MetaData metaData = task.getMetaData();
            String displayName = metaData.getDisplayName();
            MedicationTextBuilder.appendSpan(spannableStringBuilder, displayName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ForegroundColorSpan(Color.GRAY));
            if (task.getTaskStatus() == TaskStatus.Skipped) {
                MedicationTextBuilder.appendSpan(spannableStringBuilder, " " + context.getResources().getString(BrainStrings.skipped), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ForegroundColorSpan(Color.GRAY));
            }
            MetaData timeMetaData = task.getMetaData();
            // TaskCellModel drops the timeline time for completed tasks, so their start time is
            // shown here in the title instead, in normal style.
            MedicationTextBuilder.appendSpan(spannableStringBuilder, " " + ViewUtilsKt.formatDateTime(timeMetaData.getStartTime(), context, false), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.NORMAL), new ForegroundColorSpan(Color.GRAY));
        } else {
            MetaData metaData = task.getMetaData();
            spannableStringBuilder.append(metaData.getDisplayName());
            TaskInfo info = task.getInfo();
            if ((info != null ? info.getDiscontinuedTime() : null) != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(" ");
                sb.append(context.getString(BrainStrings.discontinued));
                MedicationTextBuilder.appendSpan(spannableStringBuilder, sb.toString(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ForegroundColorSpan(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, BrainColors.discontinuedText)));
            }
        }
        return spannableStringBuilder;
    }

    // For PRN tasks the frequency is put before the comments.
    private static final CharSequence getTaskDetail(Task task) {
        TaskInfo info = task.getInfo();
        CharSequence comments = info != null ? info.getComments() : null;
        // Example: frequency "Q6H" with comments "after meals" gives "Q6H, after meals"; empty
        // comments give just "Q6H"; an empty frequency leaves the comments unchanged. Non-PRN
        // tasks return the comments as they are, possibly null.
        if (task.getIsPRN()) {
            TaskInfo frequencyInfo = task.getInfo();
            CharSequence taskFrequency = frequencyInfo != null ? frequencyInfo.getTaskFrequency() : null;
            if (TextUtils.isEmpty(comments)) {
                comments = taskFrequency;
            } else if (!TextUtils.isEmpty(taskFrequency)) {
                comments = new SpannableStringBuilder().append(taskFrequency).append(", ").append(comments);
            }
        }
        return comments;
    }

    public static final void setDrawableOrHide(ImageView imageView, Drawable drawable) {
        // The drawable is set before the visibility check, so passing null also clears any image
        // left from an earlier bind.
        imageView.setImageDrawable(drawable);
        showIfNonNull(imageView, drawable);
    }

    public static final void setTextOrHide(TextView textView, CharSequence text) {
        // Hiding leaves the earlier text in place, but it cannot be seen while the view is gone.
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Returns the same view so the call can be chained.
     */
    public static final View showIfNonNull(View view, Object value) {
        view.setVisibility(value != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
