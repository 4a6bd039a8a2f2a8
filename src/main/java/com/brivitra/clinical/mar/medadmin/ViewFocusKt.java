/*
 * Gives a view group keyboard focus and sets how it may take focus. setCanCaptureFocus builds a
 * FocusState for the running API level and passes it to setFocusState. setFocusState picks the
 * setFocusable overload from the runtime type of the focus value.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Build;
import android.view.ViewGroup;

import com.brivitra.haiku.android.text.KeyboardUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Util view functions to deal with focus capabilities.
 */
public final class ViewFocusKt {
  public static final void captureFocus(ViewGroup viewGroup, boolean showKeyboard) {
    Intrinsics.checkNotNullParameter(viewGroup, "$this$captureFocus");
    viewGroup.requestFocus();
    // The keyboard is shown only on request, after focus has been asked for.
    if (showKeyboard) {
      KeyboardUtils.showKeyboard(viewGroup.getContext(), viewGroup);
    }
  }

  public static final void setCanCaptureFocus(ViewGroup viewGroup) {
    Intrinsics.checkNotNullParameter(viewGroup, "$this$setCanCaptureFocus");
    // API 26 and up get the integer value 1, and older levels get Boolean true. Both enable focus
    // in touch mode.
    setFocusState(viewGroup, Build.VERSION.SDK_INT >= 26 ? new FocusState<>(1, true) : new FocusState<>(Boolean.TRUE, true));

  }

  public static final <T> void setFocusState(ViewGroup viewGroup, FocusState<T> focusState) {
    Intrinsics.checkNotNullParameter(viewGroup, "$this$setFocusState");
    Intrinsics.checkNotNullParameter(focusState, "focusState");
    T focus = focusState.getFocus();
    // A focus value that is not a Boolean becomes null here, so this step skips it rather than
    // failing on the cast.
    if (!(focus instanceof Boolean)) {
      focus = null;
    }
    Boolean bool = (Boolean) focus;
    if (bool != null) {
      viewGroup.setFocusable(bool.booleanValue());
    }
    T focus2 = focusState.getFocus();
    if (!(focus2 instanceof Integer)) {
      focus2 = null;
    }
    Integer num = (Integer) focus2;
    if (num != null) {
      int intValue = num.intValue();
      // An Integer focus value is applied only on API 26 and up, so on older levels it leaves
      // focusability unchanged.
      if (Build.VERSION.SDK_INT >= 26) {
        viewGroup.setFocusable(intValue);
      }
    }
    // The touch-mode flag is always applied, whatever type the focus value has.
    viewGroup.setFocusableInTouchMode(focusState.getFocusableInTouchMode());
  }

}
