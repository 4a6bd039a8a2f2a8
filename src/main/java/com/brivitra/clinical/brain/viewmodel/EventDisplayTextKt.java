/*
 * Produces the text shown for an event: a long form with name, start and end, a short form with
 * name and start, and a styled form that puts status icons first. All three read the event's
 * metadata and format times through ViewUtilsKt. The icon and styled forms color everything with
 * the event type's dark color. The event is passed as the first argument of each static method.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.brivitra.clinical.brain.R;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.EventType;
import com.brivitra.clinical.brain.model.MetaData;

import kotlin.jvm.internal.Intrinsics;

public final class EventDisplayTextKt {
    /**
     * Appends up to four icons in a fixed order: confidential, hidden, remote deployment, then
     * external link when the external URI is non-empty. Each icon is tinted with the event type's
     * dark color. With none of these set it returns an empty builder, and the styled text then
     * starts directly with the display text.
     */
    private static CharSequence buildIconSpans(EventItem eventItem, final Context context) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        if (eventItem.isConfidential()) {
            int icon = R.drawable.ic_confidential;
            EventType eventType = eventItem.getEventType();
            Intrinsics.checkExpressionValueIsNotNull(eventType, "eventType");
            ViewUtilsKt.appendImage(builder, context, icon, eventType.getDarkColor());
        }
        if (eventItem.isHidden()) {
            int icon = R.drawable.ic_hidden;
            EventType eventType = eventItem.getEventType();
            Intrinsics.checkExpressionValueIsNotNull(eventType, "eventType");
            ViewUtilsKt.appendImage(builder, context, icon, eventType.getDarkColor());
        }
        if (eventItem.isFromRemoteDeployment()) {
            int icon = R.drawable.ic_remote_deployment;
            EventType eventType = eventItem.getEventType();
            Intrinsics.checkExpressionValueIsNotNull(eventType, "eventType");
            ViewUtilsKt.appendImage(builder, context, icon, eventType.getDarkColor());
        }
        CharSequence externalURI = eventItem.getExternalURI();
        if (!(externalURI == null || externalURI.length() == 0)) {
            int icon = R.drawable.ic_external_link;
            EventType eventType = eventItem.getEventType();
            Intrinsics.checkExpressionValueIsNotNull(eventType, "eventType");
            ViewUtilsKt.appendImage(builder, context, icon, eventType.getDarkColor());
        }

        return builder;
    }

    /**
     * Fills event_display_format with three arguments in order: display name, formatted start time
     * and formatted end time. The resource string decides their layout and wording.
     */
    public static final String getEventDisplayText(EventItem event, Context context) {
        Intrinsics.checkParameterIsNotNull(event, "$this$getEventDisplayText");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources resources = context.getResources();
        int eventDisplayFormat = R.string.event_display_format;
        Object[] eventDisplayArgs = new Object[3];
        MetaData metaData = event.getMetaData();
        Intrinsics.checkExpressionValueIsNotNull(metaData, "metaData");
        eventDisplayArgs[0] = metaData.getDisplayName();
        MetaData metaData1 = event.getMetaData();
        Intrinsics.checkExpressionValueIsNotNull(metaData1, "metaData");
        eventDisplayArgs[1] = ViewUtilsKt.formatDateTimeDefaults(metaData1.getStartTime(), context, false, 2, null);
        MetaData metaData2 = event.getMetaData();
        Intrinsics.checkExpressionValueIsNotNull(metaData2, "metaData");
        eventDisplayArgs[2] = ViewUtilsKt.formatDateTimeDefaults(metaData2.getEndTime(), context, false, 2, null);

        // Format arguments beyond the placeholders in the resource are ignored; a placeholder with
        // no matching argument throws when formatting.
        String displayFormat = resources.getString(eventDisplayFormat, eventDisplayArgs);
        Intrinsics.checkExpressionValueIsNotNull(displayFormat, "context.resources.getStr…inDisplayFormat(context))");
        return displayFormat;
    }

    /**
     * Icons come first, then the long display text. For example, a confidential event with an
     * external link yields the confidential icon, then the link icon, then the name-and-times
     * text.
     */
    public static final CharSequence getEventDisplayTextWithIcons(EventItem event, Context context) {
        Intrinsics.checkParameterIsNotNull(event, "$this$getEventDisplayTextWithIcons");
        Intrinsics.checkParameterIsNotNull(context, "context");
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(
            buildIconSpans(event, context)
        ).append(
            getEventDisplayText(event, context)
        );

        // One foreground span covers everything from 0 to the current length, icons included;
        // EXCLUSIVE_EXCLUSIVE leaves text inserted later at either end uncolored.
        int color = event.getEventType().getDarkColor();
        text.setSpan(
            new ForegroundColorSpan(color),
            0,
            text.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return text;
    }

    /**
     * Works like getEventDisplayText, but fills event_short_display_format with only the display
     * name and the start time, leaving out the end.
     */
    public static final String getEventShortDisplayText(EventItem event, Context context) {
        Intrinsics.checkParameterIsNotNull(event, "$this$getEventShortDisplayText");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources resources = context.getResources();
        int displayFormat = R.string.event_short_display_format;
        Object[] displayFormatArgs = new Object[2];
        MetaData metaData = event.getMetaData();
        Intrinsics.checkExpressionValueIsNotNull(metaData, "metaData");
        displayFormatArgs[0] = metaData.getDisplayName();
        MetaData metaData1 = event.getMetaData();
        Intrinsics.checkExpressionValueIsNotNull(metaData1, "metaData");
        displayFormatArgs[1] = ViewUtilsKt.formatDateTimeDefaults(metaData1.getStartTime(), context, false, 2, null);
        String shortDisplayFormat = resources.getString(displayFormat, displayFormatArgs);
        Intrinsics.checkExpressionValueIsNotNull(shortDisplayFormat, "context.resources.getStr…inDisplayFormat(context))");
        return shortDisplayFormat;
    }
}
