/*
 * Finds the title TextView once at construction, so rebinding a recycled label row only sets its
 * text and repeats no view lookup.
 */
package app.careplan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

public class ProblemLabelViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public ProblemLabelViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(ViewIds.priorityLabelTitle);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
