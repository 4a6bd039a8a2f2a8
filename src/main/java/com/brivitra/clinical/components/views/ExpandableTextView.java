/*
 * A TextView that switches between a trimmed form and a full form, flipping on each click. The
 * trimmed form is capped at a line count read from XML and ends in an ellipsis; the full form has
 * no line cap. mExpanded starts true, and true is the trimmed state, so text first appears
 * trimmed. Every setText applies the current state again before the text changes.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.clinical.components.StyleableResIds;

public class ExpandableTextView extends AppCompatTextView {

    /**
     * True selects the trimmed branch in updateMaxLines, whatever the name suggests.
     */
    private boolean mExpanded = true;
    private int mTrimLength;

    /**
     * Constructs a custom text view that has addition property to toggle maximum number
     * of lines it can display.
     *
     * @param context Valid context for getting theme attributes.
     * @param attrs   Set of attributes from XML.
     */
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // retrieve number of lines to be used as default max lines
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResIds.iconAttrs);
        // Falls back to 3 lines when the attribute is absent; the TypedArray is recycled right
        // after this single read.
        setTrimLength(a.getInt(StyleableResIds.iconIndex, 3));
        a.recycle();
        updateMaxLines();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                updateMaxLines();
            }
        });
    }

    /**
     * For example, with a trim length of 3 and mExpanded true, max lines is 3 with the ellipsis at
     * the end; after one click, max lines becomes Integer.MAX_VALUE and the ellipsis is removed.
     */
    private void updateMaxLines() {
        if (mExpanded) {
            setMaxLines(getTrimLength());
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        }
    }

    public int getTrimLength() {
        return mTrimLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // update max lines on text set
        updateMaxLines();
        super.setText(text, type);
    }

    public void setTrimLength(int mTrimLength) {
        this.mTrimLength = mTrimLength;
    }
}
