/*
 * Key event helpers for text fields: what counts as the user submitting the field, and the Enter key.
 */
package com.brivitra.android.keyboard;

import android.view.KeyEvent;

public final class KeyEventUtils {
    private KeyEventUtils() {
    }

    /**
     * An editor action with no key event is the soft keyboard's action key; a hardware Enter
     * counts once, on its key down.
     */
    public static boolean isSubmitEvent(KeyEvent event) {
        return event == null || isEnterKey(event);
    }

    // A hardware Enter (or keypad Enter), on its key down.
    public static boolean isEnterKey(KeyEvent event) {
        if (event == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        return (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }
}
