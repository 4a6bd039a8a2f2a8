/*
 * A base LinearLayout that inflates a layout chosen by its subclass into itself and makes itself
 * able to take focus.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Layout that inflates class specific layout.
 */
public abstract class InflatingLinearLayout extends LinearLayout implements QuestionInputView {

  public abstract int getLayoutToInflate();

  public InflatingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Intrinsics.checkNotNullParameter(context, "context");
    // This runs inside the superclass constructor, before any subclass field initializers, so
    // getLayoutToInflate must not depend on instance fields.
    View.inflate(context, getLayoutToInflate(), this);
    ViewFocusKt.setCanCaptureFocus(this);
  }
}
