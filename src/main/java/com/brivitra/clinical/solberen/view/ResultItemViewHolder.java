/*
 * A row of the results list: the result's name and date. updatedIcons tells whether the server
 * gives the updated result icons.
 */
package com.brivitra.clinical.solberen.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.solberen.command.GetResults;
import com.brivitra.rover.R;

public class ResultItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView name;
    private final TextView date;
    private final boolean updatedIcons;

    public ResultItemViewHolder(View itemView, boolean updatedIcons) {
        super(itemView);
        this.updatedIcons = updatedIcons;
        name = itemView.findViewById(R.id.resultName);
        date = itemView.findViewById(R.id.resultDate);
    }

    public void bindResult(GetResults.Result result) {
        name.setText(result.getName());
        date.setText(result.getDate());
    }

    public void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
