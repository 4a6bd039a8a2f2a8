/*
 * Inflates the action footer into a given FrameLayout, tints both buttons, and routes their clicks
 * to an EntryActionListener: the first button calls onConfirm and the second calls onDismiss. bind
 * must be called to fill in the button texts and the position label; until then the buttons keep
 * whatever the layout gives them.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.text.TextHelper;

import app.core.graphics.ColorUtils;

/**
 * Footer with two action buttons and a position label.  These views are just responsible for
 * notifying the listener which button has been hit.
 */
public class ActionButtons  implements View.OnClickListener {

    private String formatPattern;

    private EntryActionListener listener;

    private TextView label;

    private Button firstButton;

    private Button secondButton;

    public ActionButtons(EntryActionListener listener, LayoutInflater layoutInflater, FrameLayout footerLayout, String formatPattern) {
        this.listener = listener;
        layoutInflater.inflate(LayoutIds2.dataEntryActionFooter, footerLayout, true);
        label = footerLayout.findViewById(ViewIds.entryPositionText);

        // initialize the button colors
        Context ctx = footerLayout.getContext();
        // A single entry with an empty state set matches every state, so the background tint is
        // the same when the button is pressed, focused or disabled.
        ColorStateList buttonBG = new ColorStateList(new int[][] {
                new int[] {}
        }, new int[] { ctx.getResources().getColor(ColorHighlightRes.actionButtonBackground) });
        // SRC_ATOP keeps each icon's shape but paints its visible pixels in the secondary icon
        // color.
        PorterDuffColorFilter imageColor = new PorterDuffColorFilter(ColorUtils.resolveColor(ctx, ColorRes.secondaryIconColor), PorterDuff.Mode.SRC_ATOP);

        // tint the background and the top drawable
        firstButton = footerLayout.findViewById(ViewIds.firstActionButton);
        ViewCompat.setBackgroundTintList(firstButton, buttonBG);
        // Index 1 of getCompoundDrawables() is the top drawable, so the layout must give each
        // button a top drawable, or this call fails on null.
        firstButton.getCompoundDrawables()[1].setColorFilter(imageColor);
        firstButton.setOnClickListener(this);

        // tint the background and the top drawable
        secondButton = footerLayout.findViewById(ViewIds.secondActionButton);
        ViewCompat.setBackgroundTintList(secondButton, buttonBG);
        secondButton.getCompoundDrawables()[1].setColorFilter(imageColor);
        secondButton.setOnClickListener(this);

        this.formatPattern = formatPattern;
    }

    public void bind(int index, int count, String dialect1, String dialect2)
    {
        if (TextHelper.isEmptyText(dialect1))
        {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            firstButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            firstButton.setText(dialect1);
            firstButton.setVisibility(View.VISIBLE);
        }
        if (TextHelper.isEmptyText(dialect2))
        {
            secondButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            secondButton.setText(dialect2);
            secondButton.setVisibility(View.VISIBLE);
        }
        // formatPattern needs two integer placeholders, in index then count order; for example "%d
        // of %d" with 2 and 5 gives "2 of 5".
        label.setText(String.format(formatPattern, index, count));
    }

    /**
     * Notifies the listener of the clicked button.
     */
    @Override
    public void onClick(View v)
    {
        // Clicks from any other view id are ignored.
        if (v.getId() == ViewIds.firstActionButton)
        {
            listener.onConfirm();
        }
        else if (v.getId() == ViewIds.secondActionButton)
        {
            listener.onDismiss();
        }
    }
}
