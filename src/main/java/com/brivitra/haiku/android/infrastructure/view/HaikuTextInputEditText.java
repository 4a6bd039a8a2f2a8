/*
 * The app's text field inside a material text input layout.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class HaikuTextInputEditText extends TextInputEditText {
    public HaikuTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
