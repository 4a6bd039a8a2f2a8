/*
 * The heading above a group of advisories of one importance: its icon, the importance's name and
 * how many advisories the group holds, in the importance's colours.
 */
package com.brivitra.clinical.bpa.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;

import app.bpa.BpaImportance;
import app.bpa.BpaStrings;

public class BPAHeaderView extends AppCompatTextView {

    public BPAHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(BestPracticeAdvisory advisory, int count) {
        BpaImportance importance = BpaImportance.getBPAImportance(advisory.getImportance());
        setText(getContext().getString(BpaStrings.headerFormat, advisory.getImportanceName(), count));
        setTextColor(importance.getTextColorFromContext(getContext()));
        setBackgroundColor(importance.getBackgroundColorFromContext(getContext()));
        setCompoundDrawablesWithIntrinsicBounds(importance.getIconResource(), 0, 0, 0);
    }
}
