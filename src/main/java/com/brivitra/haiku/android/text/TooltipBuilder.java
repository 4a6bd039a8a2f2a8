/*
 * Builds the text of a tooltip (and the matching content description) line by line: a bold title,
 * then subtitle, detail and "label: value" lines. Empty values add nothing, and a label without a
 * value adds nothing either. The builder is itself the text, so it can be shown or styled further
 * with spans; a copy keeps the text and styles of the original.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class TooltipBuilder extends SpannableStringBuilder {
    private final Context context;

    public TooltipBuilder() {
        this((Context) null);
    }

    public TooltipBuilder(Context context) {
        this.context = context;
    }

    public TooltipBuilder(TooltipBuilder other) {
        super(other);
        this.context = other.context;
    }

    /**
     * Starts a new line unless the text is empty, then appends the value.
     */
    public TooltipBuilder addLine(CharSequence line) {
        if (TextUtils.isEmpty(line)) {
            return this;
        }
        if (length() > 0) {
            append('\n');
        }
        append(line);
        return this;
    }

    /**
     * Adds "label: value" as a line, or the value alone when there is no label.
     */
    public TooltipBuilder addLine(CharSequence label, CharSequence value) {
        if (TextUtils.isEmpty(value)) {
            return this;
        }
        return addLine(TextUtils.isEmpty(label) ? value : TextUtils.concat(label, ": ", value));
    }

    /**
     * Adds the date line: its label (what the date is) and the full date.
     */
    public TooltipBuilder setDateTooltip(CharSequence label, CharSequence date) {
        return addLine(label, date);
    }

    public TooltipBuilder setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            return this;
        }
        addLine(title);
        int end = length();
        setSpan(new StyleSpan(Typeface.BOLD), end - title.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public TooltipBuilder appendTitle(CharSequence title) {
        return setTitle(title);
    }

    public TooltipBuilder appendHeader(CharSequence title) {
        return setTitle(title);
    }

    public TooltipBuilder addHeading(CharSequence title) {
        return setTitle(title);
    }

    /** The heading of a string resource, read through the builder's context. */
    public TooltipBuilder addHeading(int titleResId) {
        return setTitle(context.getString(titleResId));
    }

    public TooltipBuilder setSubtitle(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder appendSubtitle(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder setDetail(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder setDetails(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder appendDetails(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder setDescription(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder setMessage(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder addDetail(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder addValue(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder appendLine(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder appendString(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder appendNote(CharSequence line) {
        return addLine(line);
    }

    public TooltipBuilder appendNote(int resId) {
        return appendTextResource(resId);
    }

    public TooltipBuilder appendLabeledValue(int labelId, CharSequence value) {
        return addLine(context.getString(labelId), value);
    }

    public TooltipBuilder addDetail(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    public TooltipBuilder addRow(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    public TooltipBuilder addField(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    public TooltipBuilder addLabeledLine(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    public TooltipBuilder addLabeledLine(int labelId, CharSequence value) {
        return addLine(context.getString(labelId), value);
    }

    public TooltipBuilder addLabeledValue(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    public TooltipBuilder appendLabeledValue(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    public TooltipBuilder appendCaptionedValue(CharSequence label, CharSequence value) {
        return addLine(label, value);
    }

    /**
     * Adds the string resource as a line; needs the builder's context.
     */
    public TooltipBuilder appendTextResource(int resId) {
        return addLine(context.getString(resId));
    }

    public TooltipBuilder appendResource(int resId) {
        return appendTextResource(resId);
    }

    /**
     * Appends the text as it is, on the current line.
     */
    public TooltipBuilder appendText(CharSequence text) {
        if (text != null) {
            append(text);
        }
        return this;
    }

    /**
     * Replaces the whole text.
     */
    public TooltipBuilder setText(CharSequence text) {
        clear();
        clearSpans();
        return appendText(text);
    }
}
