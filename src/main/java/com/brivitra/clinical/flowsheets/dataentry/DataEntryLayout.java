/*
 * Routes back-key presses to a registered DataEntryFragment before the input method can consume
 * them, and otherwise behaves as a plain RelativeLayout.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Layout used during data entry that passes back presses to a registered handler.
 */
public class DataEntryLayout extends RelativeLayout {

    private DataEntryFragment backPressHandler;

    public DataEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the registered handler handle the back key before the IME sees it.
     */
    @Override
    public boolean dispatchKeyEventPreIme (KeyEvent event)
    {
        // Only the key-down of back is intercepted, and its handling depends on what
        // tryExit(false) returns. The key-up and all other keys go through normal pre-IME
        // dispatch, and with no handler set nothing is intercepted.
        if (backPressHandler != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            return backPressHandler.tryExit(false);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Hook up the back-key interceptor.
     */
    public void setBackPressHandler(DataEntryFragment backPressHandler)
    {
        this.backPressHandler = backPressHandler;
    }
}
