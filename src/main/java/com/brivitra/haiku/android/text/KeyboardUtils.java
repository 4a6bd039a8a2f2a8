/*
 * Shows and hides the soft keyboard for views. Null views are skipped, so callers can pass a view
 * that may not exist yet.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager inputMethods(Context context) {
        return context != null ? (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
    }

    /**
     * Hides the keyboard from the windows of the given views.
     */
    public static void hideKeyboard(Context context, View... views) {
        InputMethodManager inputMethods = inputMethods(context);
        if (inputMethods == null || views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                inputMethods.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hide(Context context, View view) {
        hideKeyboard(context, view);
    }

    /**
     * Gives the view the focus and opens the keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethods = inputMethods(context);
        if (inputMethods == null || view == null) {
            return;
        }
        view.requestFocus();
        inputMethods.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
