/*
 * Small view helpers for the to-do rows: they set accessibility tooltip text, animate a
 * ProgressBar, and wrap text in bold, sized or colored spans. bold, sized and colored all go
 * through buildSpannable, so their results can be nested, as EpisodeHeaderViewHolder does.
 */
package com.brivitra.clinical.todolist;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TooltipBuilder;

public class ToDoViewUtils {

	public static void setAccessibilityText(View view, String header, String detail, Context context) {
		
		TooltipBuilder fb = new TooltipBuilder(context);
		String headerText = header;
		String detailText = detail;
		fb.setTitle(headerText);
		fb.setDetail(detailText);
		
		// The same TooltipBuilder serves as the content description and is also passed to
		// applyTooltip.
		view.setContentDescription(fb);
		AccessibilityUtils.applyTooltip(view, fb);
	}

	public static void animateProgress(ProgressBar progressBar, int progress, int maxProgress) {

		// Animates the "progress" property from its current value to progress * maxProgress, so
		// animating 3 with 100 ends at 300. Reaching 0 takes 100 ms, and any other target takes
		// 300 ms.
		ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress * maxProgress);
		if (progress == 0) {
			animation.setDuration(100);
		} else {
			animation.setDuration(300);
		}
		animation.setInterpolator(new DecelerateInterpolator());

		animation.start();
	}

	private static CharSequence buildSpannable(CharSequence[] texts, Object... spans) {

		SpannableStringBuilder ssb = new SpannableStringBuilder();

		// The spans are attached at 0..0 before the text goes in. SPAN_INCLUSIVE_EXCLUSIVE lets
		// them take in text inserted at their start.
		applyEmptySpans(ssb, spans);

		for (CharSequence text : texts) {
			ssb.append(text);
		}

		// Calling setSpan again on a span already attached moves it, so this replaces the empty
		// spans with spans over the whole text.
		applySpans(ssb, spans);

		return ssb;
	}

	private static void applyEmptySpans(Spannable spannable, Object[] spans) {
		for (Object span : spans) {
			spannable.setSpan(span, 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	private static void applySpans(Spannable spannable, Object[] spans) {
		int length = spannable.length();
		for (Object span : spans) {
			if (length > 0) {
				// EXCLUSIVE_EXCLUSIVE stops the span from spreading over text later appended next
				// to it, for example when the result is joined with other segments.
				spannable.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// When the text is empty, the zero-length span is removed instead, so no stray
				// span is left on an empty result.
				spannable.removeSpan(span);
			}
		}
	}

	public static CharSequence bold(CharSequence... texts) {

		return ToDoViewUtils.buildSpannable(texts, new StyleSpan(Typeface.BOLD));
	}

	/**
	 * The true flag makes size a dip value rather than raw pixels.
	 */
	public static CharSequence sized(int size, CharSequence... texts) {

		return ToDoViewUtils.buildSpannable(texts, new AbsoluteSizeSpan(size, true));
	}

	public static CharSequence colored(int color, CharSequence... texts) {
	    return buildSpannable(texts, new ForegroundColorSpan(color));
	}

	public static void setClickableNoBackground(View view, boolean clickable) {

		view.setClickable(clickable);
		view.setBackground(null);
	}
}
