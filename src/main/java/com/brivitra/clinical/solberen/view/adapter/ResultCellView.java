/*
 * A results grid cell: the value (bold in the first column) with the flag's abbreviation drawn in
 * the flag's place at the cell's right.
 */
package com.brivitra.clinical.solberen.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.clinical.solberen.command.ResultValueCell;

public class ResultCellView extends AppCompatTextView {
    private String flag = "";
    private int flagStart;

    public ResultCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindCell(ResultValueCell cell, boolean firstColumn, int flagStartPos, int flagWidth) {
        setText(cell.getDisplayValue());
        setTypeface(null, firstColumn ? Typeface.BOLD : Typeface.NORMAL);
        flag = flagWidth > 0 ? cell.getFlag().getAbbreviation() : "";
        flagStart = flagStartPos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flag != null && !flag.isEmpty()) {
            canvas.drawText(flag, flagStart, getBaseline(), getPaint());
        }
    }
}
