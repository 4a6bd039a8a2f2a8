/*
 * The app's text field in layouts: an AppCompat edit text (tinted with the theme's colours), which
 * screens extend to change how it draws.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class HaikuEditText extends AppCompatEditText {
    public HaikuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
