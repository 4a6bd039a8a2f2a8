/*
 * Reports touches that start outside any grid cell to a listener, while still passing every touch
 * on to the normal grid handling.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivitra.clinical.flowsheets.DimenRes;

public class EmptyTouchGridView extends GridView {

    private EmptySpaceClickListener emptySpaceListener;

    public EmptyTouchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any padding from XML with the same horizontal dimension on left and right, and
        // zero at top and bottom.
        setPadding(context.getResources().getDimensionPixelSize(DimenRes.gridHorizontalPadding), 0, context.getResources().getDimensionPixelSize(DimenRes.gridHorizontalPadding), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        // INVALID_POSITION covers padding and the gaps between cells; only ACTION_DOWN fires the
        // listener, so one gesture notifies at most once.
        if (position == AdapterView.INVALID_POSITION && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (emptySpaceListener != null)
            {
                emptySpaceListener.onEmptySpaceClick();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnEmptySpaceClickListener(EmptySpaceClickListener emptySpaceListener)
    {
        this.emptySpaceListener = emptySpaceListener;
    }

    public interface EmptySpaceClickListener
    {
        void onEmptySpaceClick();
    }
}
