/*
 * A Spinner backed by a BlankableListAdapter in which choosing the already-selected item again
 * moves the selection to the adapter's blank position, and touching the spinner hides the soft
 * keyboard. Both setSelection overloads go through this blank check. setAdapter selects the blank
 * position as soon as the adapter is attached.
 */
package com.brivitra.clinical.adi.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

/**
 * Selecting the current position again moves the selection back to the adapter's blank position.
 */
public class BlankableSpinner extends Spinner {
	public BlankableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideKeyboardOnTouch();
	}

    private void hideKeyboardOnTouch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the context is an Activity with a focused view,
                // because that view's window token is what hideSoftInputFromWindow needs.
                if (getContext() != null && getContext() instanceof Activity &&
                        ((Activity)getContext()).getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(((Activity)getContext()).
                            getCurrentFocus().getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so the spinner still handles it
                // normally.
                return false;
            }
        });
    }

    public boolean isBlankSelected() {
		// Requires an adapter; unlike selectBlank, this method has no null check.
		return getSelectedItemPosition() == getAdapter().getBlankPosition();
	}

	public void selectBlank() {
        if (getAdapter() == null) {
            return;
        }

		setSelection(getAdapter().getBlankPosition());
	}

	public void setAdapter(BlankableListAdapter adapter) {
		super.setAdapter(adapter);
		selectBlank();
	}

	@Override
	public void setSelection(int position) {
		// For example, with the blank at 3 and position 1 selected, setSelection(1) selects 3
		// instead. A request for the blank position itself always goes straight to the superclass.
		if (position != getAdapter().getBlankPosition() && position == getSelectedItemPosition()) {
			selectBlank();
		}
		else {
			super.setSelection(position);
		}
	}

	@Override
	public BlankableListAdapter getAdapter() {
		return (BlankableListAdapter) super.getAdapter();
	}

	@SuppressWarnings("unchecked")
	public void setSelection(Object item) {
		if (item != null) {
			// Lookup uses List.indexOf equality. An item not found leaves the selection unchanged,
			// while null selects the blank position.
			if (getAdapter().indexOf(item) != -1) {
				setSelection(getAdapter().indexOf(item));
			}
		} else {
			selectBlank();
		}
	}
}
