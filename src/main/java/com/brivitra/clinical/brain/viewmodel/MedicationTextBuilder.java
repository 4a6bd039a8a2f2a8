/*
 * Builds the styled title and subtitle of a medication row as SpannableStringBuilder text. Both
 * builders return empty text when the medication has no info. Separators are added only after
 * something has been written. Text is colored through styleFor, so completed medications use one
 * fixed color and others use the theme's primary text color. The subtitle depends on completion:
 * completed items show only the MAR action text. Others show the order summary, MAR action, last
 * admin action and order status, in that order.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.brivitra.clinical.brain.BrainColorIds;
import com.brivitra.clinical.brain.BrainColors;
import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.DrawableRes;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.Medication;
import com.brivitra.clinical.brain.model.MedicationInfo;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.view.RoundedLabelSpan;

import java.util.Arrays;

import app.core.graphics.ColorUtils;

/**
 * Text generation for [MedicationViewModel]
 */
public final class MedicationTextBuilder {

    public static final CharSequence orderSummary(Medication medication, Context context) {
        return buildOrderSummary(medication, context);
    }

    public static final CharSequence detailSummary(Medication medication, Context context) {
        return buildDetailSummary(medication, context);
    }

    private static final CharacterStyle[] autoHeldStyles(Medication medication, Context context) {
        // Auto-held medications get a bold style plus the styleFor color. Otherwise the empty
        // array makes appendSpan add the text with no styling.
        return medication.getIsAutoHeld() ? new CharacterStyle[]{new StyleSpan(Typeface.BOLD), styleFor(medication, context)} : new CharacterStyle[0];
    }

    public static final void appendSpan(SpannableStringBuilder spannableStringBuilder, CharSequence charSequence, int flags, CharacterStyle... characterStyleArr) {
        // The start offset is read before appending, so every style covers exactly the new text
        // with the given flags. An empty styles array just appends.
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append(charSequence);
        for (CharacterStyle characterStyle : characterStyleArr) {
            spannableStringBuilder.setSpan(characterStyle, length, spannableStringBuilder.length(), flags);
        }
    }

    public static final void appendStyled(SpannableStringBuilder spannableStringBuilder, CharSequence charSequence, CharacterStyle... characterStyleArr) {
        // Every styled piece uses SPAN_INCLUSIVE_EXCLUSIVE, and appendSpan is handed its own copy
        // of the styles array.
        appendSpan(spannableStringBuilder, charSequence, Spanned.SPAN_INCLUSIVE_EXCLUSIVE, Arrays.copyOf(characterStyleArr, characterStyleArr.length));
    }

    public static final void appendIfNotEmpty(SpannableStringBuilder spannableStringBuilder, CharSequence charSequence) {
        // Keeps separators off the front: an empty builder stays empty, so the first part never
        // starts with ", " or a space.
        if (spannableStringBuilder.length() > 0) {
            spannableStringBuilder.append(charSequence);
        }
    }

    private static final CharSequence buildOrderSummary(Medication medication, Context context) {
        String marActionText;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        MedicationInfo info = medication.getInfo();
        if (info != null) {
            String marAction = medication.getMARAction();
            if (marAction != null && marAction.length() > 0) {
                marActionText = context.getResources().getString(BrainStrings.mar_action_format, medication.getMARAction());
            } else {
                marActionText = null;
            }
            // A completed medication shows only the MAR action text, and only when a non-empty MAR
            // action exists; otherwise the subtitle stays empty.
            if (medication.getIsComplete()) {
                if (marActionText != null) {
                    CharacterStyle[] styles = autoHeldStyles(medication, context);
                    appendStyled(spannableStringBuilder, marActionText, Arrays.copyOf(styles, styles.length));
                }
            } else {
                CharSequence orderDisplaySummary = info.getOrderDisplaySummary();
                // Example: an order summary "X" and MAR action text "Y" give "X, Y". Then ", "
                // plus the last admin text and ", " plus the status text follow when those are
                // present.
                appendStyled(spannableStringBuilder, orderDisplaySummary, styleFor(medication, context));
                if (marActionText != null) {
                    appendIfNotEmpty(spannableStringBuilder, ", ");
                    CharacterStyle[] styles = autoHeldStyles(medication, context);
                    appendStyled(spannableStringBuilder, marActionText, Arrays.copyOf(styles, styles.length));
                    if (medication.getIsPended()) {
                        String pendedAction = medication.getMARAction();
                        // The value returned by indexOf is used as the span start. The pended label
                        // then covers getMARAction().length() characters from there, with flags
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                        int start = kotlin.text.StringsKt.indexOf(spannableStringBuilder, pendedAction, 0, false);
                        spannableStringBuilder.setSpan(new RoundedLabelSpan(androidx.core.content.ContextCompat.getColor(context, BrainColorIds.pended_label_background), ColorUtils.getThemeColor(context, BrainColors.primary_text_color)), start, medication.getMARAction().length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                String lastAdminAction = info.getLastAdminAction();
                if (lastAdminAction != null && lastAdminAction.length() > 0) {
                    appendIfNotEmpty(spannableStringBuilder, ", ");
                    // The last admin action goes through escapeSpaces before it is put into the
                    // format string.
                    String adminActionText = context.getResources().getString(BrainStrings.last_admin_action_format, escapeSpaces(info.getLastAdminAction()));
                    appendStyled(spannableStringBuilder, adminActionText, styleFor(medication, context));
                }
                CharSequence orderStatus = info.getOrderStatus();
                if (orderStatus != null && orderStatus.length() > 0) {
                    appendIfNotEmpty(spannableStringBuilder, ", ");
                    String statusText = context.getResources().getString(BrainStrings.order_status_title, info.getOrderStatus());
                    // The status part always takes the theme alert color, whether or not the
                    // medication is auto-held.
                    appendStyled(spannableStringBuilder, statusText, new ForegroundColorSpan(ColorUtils.getThemeColor(context, BrainColors.alert_color)));
                }
            }
        }
        return spannableStringBuilder;
    }

    private static final CharSequence buildDetailSummary(Medication medication, Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        MedicationInfo info = medication.getInfo();
        if (info != null) {
            CharSequence marHoldStatus = info.getMarHoldStatus();
            if (marHoldStatus != null && marHoldStatus.length() > 0) {
                // A hold status gets a bold style and the alert color. The following space is
                // added only when this part was written, so the display name leads otherwise.
                appendStyled(spannableStringBuilder, info.getMarHoldStatus(), new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(ColorUtils.getThemeColor(context, BrainColors.alert_color)));
            }
            appendIfNotEmpty(spannableStringBuilder, " ");
            MetaData metaData = medication.getMetaData();
            CharSequence displayName = metaData.getDisplayName();
            appendStyled(spannableStringBuilder, displayName, new StyleSpan(Typeface.BOLD), styleFor(medication, context));
            CharSequence adminInstructions = info.getAdminInstructions();
            if (adminInstructions != null && adminInstructions.length() > 0) {
                // A non-breaking space separates the display name from the instructions label,
                // which is drawn through an ImageSpan of the instructions icon.
                appendIfNotEmpty(spannableStringBuilder, nonBreakingSpace(kotlin.jvm.internal.StringCompanionObject.INSTANCE));
                String string = context.getResources().getString(BrainStrings.instructions_label);
                appendStyled(spannableStringBuilder, string, new ImageSpan(context, DrawableRes.instructions_icon, ImageSpan.ALIGN_BASELINE));
            }
            // The taken time is added only for completed medications that have an instant, styled
            // with a normal style and the completion color.
            if (medication.getIsComplete() && medication.getInstantTaken() != null) {
                appendIfNotEmpty(spannableStringBuilder, " ");
                appendStyled(spannableStringBuilder, ViewUtilsKt.formatDateTime(medication.getInstantTaken(), context, false), new StyleSpan(Typeface.NORMAL), styleFor(medication, context));
            }
        }
        return spannableStringBuilder;
    }

    private static final CharacterStyle styleFor(Medication medication, Context context) {
        // The completed color is the fixed Color.GRAY and does not follow the theme.
        return medication.getIsComplete() ? new ForegroundColorSpan(Color.GRAY) : new ForegroundColorSpan(ColorUtils.getThemeColor(context, BrainColors.primary_text_color));
    }

    private static final String escapeSpaces(String str) {
        // Passes str, the "&nbsp;" text and a non-breaking space to replace, and returns its result.
        return kotlin.text.StringsKt.replace(str, "&nbsp;", nonBreakingSpace(kotlin.jvm.internal.StringCompanionObject.INSTANCE), false);
    }

    private static final String nonBreakingSpace(kotlin.jvm.internal.StringCompanionObject receiver) {
        // The receiver is never read; the result is always the single character U+00A0.
        return "\u00a0";
    }
}
