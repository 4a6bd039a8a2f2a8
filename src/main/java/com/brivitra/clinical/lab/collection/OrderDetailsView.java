/*
 * One lab order's row on the collection screen: its title (bold where the order stands alone),
 * its priority icon, the order's details one a line (collection instructions, scheduled time,
 * comments, notes, redraw and cancel reasons), an error in their place, the dividers and an
 * action button. Taps on the row and on the button go to the delegate.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.rover.R;

public class OrderDetailsView extends LinearLayout {

    public interface OrderDetailsDelegate {
        void onActionClicked(int type);

        void onItemClicked(int type);
    }

    private final String[] details = new String[6];
    private OrderDetailsDelegate delegate;

    public OrderDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.onItemClicked(0);
            }
        });
        findViewById(R.id.lab_order_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.onActionClicked(0);
            }
        });
    }

    public void setDelegate(OrderDetailsDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTitle(String title, boolean bold) {
        TextView view = findViewById(R.id.lab_title);
        view.setText(title);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** A 0 resource hides the icon; a flagged priority shows it activated. */
    public void setIcon(int iconRes, boolean flagged) {
        ImageView icon = findViewById(R.id.lab_icon_first);
        icon.setVisibility(iconRes == 0 ? GONE : VISIBLE);
        if (iconRes != 0) icon.setImageResource(iconRes);
        icon.setActivated(flagged);
    }

    /** A 0 label hides the action button. */
    public void setActionButtons(int labelRes) {
        TextView button = findViewById(R.id.lab_order_action);
        button.setVisibility(labelRes == 0 ? GONE : VISIBLE);
        if (labelRes != 0) button.setText(labelRes);
    }

    public void setViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setCollectionInstructions(String text) {
        setDetail(0, text);
    }

    public void setSchedTime(String text) {
        setDetail(1, text);
    }

    public void setOrderComments(String text) {
        setDetail(2, text);
    }

    public void setOrderNotes(String text) {
        setDetail(3, text);
    }

    public void setRedrawReason(String text) {
        setDetail(4, text);
    }

    public void setCancelReason(String text) {
        setDetail(5, text);
    }

    public void setErrorMsg(String error) {
        showText(R.id.lab_comment, error);
    }

    public void setContentSeparator(boolean show) {
        findViewById(R.id.lab_order_separator).setVisibility(show ? VISIBLE : GONE);
    }

    public void setHorizontalLine(boolean show) {
        findViewById(R.id.lab_order_divider).setVisibility(show ? VISIBLE : GONE);
    }

    /** A full line runs under the icon too; otherwise it starts at the text. */
    public void setFullHorizontalLine(boolean full) {
        View line = findViewById(R.id.lab_order_divider);
        ((MarginLayoutParams) line.getLayoutParams()).leftMargin = full ? 0 : findViewById(R.id.lab_selection_icon).getLayoutParams().width;
        line.requestLayout();
    }

    private void setDetail(int index, String text) {
        details[index] = text;
        StringBuilder all = new StringBuilder();
        for (String detail : details) {
            if (TextUtils.isEmpty(detail)) continue;
            if (all.length() > 0) all.append('\n');
            all.append(detail);
        }
        showText(R.id.lab_detail, all.toString());
    }

    private void showText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
