/*
 * RecyclerView adapter that shows each Record's display name and reports taps by adapter position
 * to an OnRecordClickListener. The inflated item view is itself the TextView. A tint set through
 * setTintColor is applied to the backgrounds of holders created after the call, while holders made
 * earlier keep their look.
 */
package com.brivitra.clinical.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.core.Record;

import java.util.List;

/**
 * Simple adapter for {@link Record}
 *
 */
public class RecordListAdapter extends RecyclerView.Adapter {
    /**
     * Held as given, so the item count follows this list's size.
     */
    private final List<Record> records;

    private final Context context;

    private final int itemLayoutRes;

    private final OnRecordClickListener listener;

    private Integer tintColor;

    public RecordListAdapter(Context context, int layoutResId, OnRecordClickListener listener, List<Record> records) {
        this.context = context;
        this.itemLayoutRes = layoutResId;
        this.listener = listener;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;

        recordViewHolder.nameView.setText(this.records.get(position).getDisplayName());
        recordViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at click time, so the click reports where the item
                // is now, not where it was when bound.
                listener.onRecordClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View recordView = layoutInflater.inflate(itemLayoutRes, parent, false);
        if (tintColor != null) {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the background drawable.
            recordView.getBackground().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }

        return new RecordViewHolder(recordView);
    }

    public void setTintColor(int i) {
        tintColor = i;
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        RecordViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a TextView, or this cast fails.
            nameView = (TextView) itemView;
        }
    }

    public interface OnRecordClickListener {
        void onRecordClick(int clickedPosition);
    }
}
