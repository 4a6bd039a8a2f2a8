/*
 * Extension-style helpers, written as static methods that take the receiver first, for putting
 * optionally tinted icons into text and views and for formatting dates. setDrawableLeftThemed
 * converts its tint and then delegates to setDrawableLeft. formatTime goes through
 * formatDateTimeDefaults, which derives showDate from isToday, and reaches formatDateTime, which
 * picks a locale-aware formatter.
 */
package com.brivitra.clinical.brain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.DateUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class ViewUtilsKt {
    public static final void appendImage(SpannableStringBuilder builder, Context context, int drawableResId, Integer tint) {
        Intrinsics.checkNotNullParameter(builder, "$this$appendImage");
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();

        Drawable drawable = resources.getDrawable(drawableResId);
        if (tint != null) {
            int intValue = tint.intValue();
            // mutate gives this drawable its own state, so the color filter does not tint other
            // users of the same resource; a null tint leaves it untouched.
            drawable.mutate().setColorFilter(intValue, PorterDuff.Mode.SRC_ATOP);}
        // ImageSpan draws within the drawable's bounds, so they are set to its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString spannableString = new SpannableString("  ");
        // The image covers only the first of the two spaces, and the second stays as a gap before
        // any following text.
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);}

    public static final boolean isToday(Date date) {
        // A null date counts as not today.
        return date != null && DateUtils.isToday(date);}

    public static final void setDrawableLeft(TextView textView, int resId, Integer tint) {
        Intrinsics.checkNotNullParameter(textView, "$this$setDrawableLeft");
        Context context = textView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        Resources resources = context.getResources();

        Drawable drawable = resources.getDrawable(resId);
        if (tint != null) {
            int intValue = tint.intValue();
            drawable.mutate().setColorFilter(intValue, PorterDuff.Mode.SRC_ATOP);}
        // Only the left slot changes: entries 1 to 3 of getCompoundDrawables are the current top,
        // right and bottom drawables, put back as they are.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, textView.getCompoundDrawables()[1], textView.getCompoundDrawables()[2], textView.getCompoundDrawables()[3]);}

    public static final void setDrawableLeftThemed(TextView textView, int drawableResId, Integer tint) {
        Integer attr;
        Intrinsics.checkNotNullParameter(textView, "$this$setDrawableLeftThemed");
        if (tint != null) {
            int intValue = tint.intValue();
            // A non-null tint goes through ThemeUtils.getThemeAttrColor with the view's context before use; a null
            // tint stays null, so no color filter is applied.
            attr = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor((textView.getContext()), intValue);
        } else {
            attr = null;
        }

        setDrawableLeft(textView, drawableResId, attr);}

    public static final void setRoverToolTip(View view, CharSequence text) {
        Intrinsics.checkNotNullParameter(view, "$this$setRoverToolTip");
        AccessibilityUtils.setToolTip(view, text);}

    public static final String formatDateTime(Date date, Context context, boolean showDate) {
        DateFormatter dateFormattingHelper;
        Intrinsics.checkNotNullParameter(context, "context");
        // A null date formats to an empty string.
        if (date == null) {
            return "";
        }

        Context applicationContext = context.getApplicationContext();
        // The application's locale settings are preferred, and any other application context falls
        // back to a DateUtils2 built on the given context.
        if (applicationContext instanceof HaikuApplication) {
            dateFormattingHelper = ((HaikuApplication) applicationContext).getLocaleSettings();
        }

        else {
            dateFormattingHelper = new DateUtils2(context);
        }
        Intrinsics.checkNotNullExpressionValue(dateFormattingHelper, "when (val applicationCon…viceLocalizer(context)\n\t}");
        // With showDate, the result is the HH:mm time, a space, then the MM/dd date; without it,
        // only HH:mm is returned.
        if (showDate) {
            return dateFormattingHelper.formatTime(date, "HH:mm", null) + " " + dateFormattingHelper.formatDate(date, "MM/dd");
        }

        String r = dateFormattingHelper.formatTime(date, "HH:mm", null);
        Intrinsics.checkNotNullExpressionValue(r, "epicLocalizer.formatTime(this, \"HH:mm\", null)");
        return r;}

    public static String formatDateTimeDefaults(Date date, Context context, boolean showDate, int mask, Object obj) {
        // Bit 2 of the mask marks showDate as defaulted, so it becomes true unless the date is
        // today. A null date therefore gets true but still formats to an empty string.
        if ((mask & 2) != 0) {
            showDate = !isToday(date);}
        return formatDateTime(date, context, showDate);}

    public static final String formatTime(Date date, Context context) {
        // Passing mask 2 means a time today formats as HH:mm alone, and a time on any other day
        // also gets MM/dd.
        return formatDateTimeDefaults(date, context, false, 2, null);}}
