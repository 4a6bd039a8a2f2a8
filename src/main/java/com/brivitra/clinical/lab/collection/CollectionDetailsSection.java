/*
 * A titled section of the collection details screen: its label on top, then the views the layout
 * puts inside it.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CollectionDetailsSection extends LinearLayout {

    private final TextView label;

    public CollectionDetailsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        addView(label);
    }

    public void setSectionLabel(CharSequence text) {
        label.setText(text);
    }
}
