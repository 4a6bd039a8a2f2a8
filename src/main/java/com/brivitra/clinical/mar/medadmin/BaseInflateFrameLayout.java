/*
 * Frame layout base that inflates the subclass's layout into itself during construction, then sets
 * up focus handling.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseInflateFrameLayout extends FrameLayout implements QuestionInputView {
    public BaseInflateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This runs from the constructor before subclass fields are set, so getLayoutToInflate
        // must not depend on them.
        View.inflate(context, this.getLayoutToInflate(), this);

        ViewFocusKt.setCanCaptureFocus(this);
    }

    public abstract int getLayoutToInflate();
}
