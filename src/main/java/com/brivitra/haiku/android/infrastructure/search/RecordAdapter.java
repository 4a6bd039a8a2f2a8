/*
 * The result rows of a record search screen (SearchActivity): each row shows a record's name and,
 * by the screen's SubtitleStyle, its ID, its subtitle or nothing beneath it. Pages are appended as
 * they arrive; while a further page loads, a progress row follows the records. A tap hands the
 * record to the OnRecordSelectedListener.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.core.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Records build up page by page through addRecords until clear empties them. At most one extra
 * progress row follows them.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface OnRecordSelectedListener
    {
        void onRecordSelected(@NonNull Record record);
    }

    /**
     * The view type of every position at or past records.size(). getItemCount only ever adds one
     * such position.
     */
    private static final int RECORD_ROW = 0;
    private static final int LOADING_ROW = 1;

    /**
     * Fixed at construction, so every row of this adapter uses the same subtitle rule.
     */
    private final SubtitleStyle subtitleStyle;
    /**
     * Pages are kept in arrival order. getRecords hands out this same list, so a caller's changes
     * to it skip notifyDataSetChanged.
     */
    private final List<Record> records = new ArrayList<>();
    private OnRecordSelectedListener listener;
    /**
     * Set by each addRecords and cleared by clear. The adapter only reports it; callers decide
     * whether to ask for another page.
     */
    private boolean hasMoreToLoad;
    /**
     * Turned on only through setLoading and turned off by addRecords. clear leaves it as it is.
     */
    private boolean loading;

    public RecordAdapter(@NonNull SubtitleStyle subtitleStyle)
    {
        this.subtitleStyle = subtitleStyle;
    }

    public void setOnRecordSelectedListener(OnRecordSelectedListener listener)
    {
        this.listener = listener;
    }

    /** Appends a page of records; loading ends, and hasMoreToLoad tells whether another page exists. */
    public void addRecords(List<Record> newRecords, boolean hasMoreToLoad)
    {
        // A null page counts as empty, but the flags below are still updated, so loading still
        // ends.
        if (newRecords != null)
            records.addAll(newRecords);
        this.hasMoreToLoad = hasMoreToLoad;
        this.loading = false;
        // A full refresh, because the record rows and the presence of the progress row can both
        // change.
        notifyDataSetChanged();
    }

    public void clear()
    {
        records.clear();
        // loading is not reset here. With no records the progress row stays hidden anyway.
        hasMoreToLoad = false;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public boolean hasMoreToLoad()
    {
        return hasMoreToLoad;
    }

    public boolean hasRecords()
    {
        return !records.isEmpty();
    }

    public List<Record> getRecords()
    {
        return records;
    }

    /**
     * While the list is empty no progress row is shown, even when loading, so only pages after the
     * first get the trailing row.
     */
    private boolean showsLoadingRow()
    {
        return loading && !records.isEmpty();
    }

    @Override
    public int getItemCount()
    {
        // For example, 20 records while loading give 21 rows, with the progress row at position
        // 20.
        return records.size() + (showsLoadingRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        return position < records.size() ? RECORD_ROW : LOADING_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final Context context = parent.getContext();
        // 12 density-independent pixels turned into pixels: at density 2.0 the padding is 24 px.
        final int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == LOADING_ROW)
        {
            row.addView(new ProgressBar(context));
            // The progress row has nothing to bind, so a plain holder is enough; onBindViewHolder
            // recognises it by not being a RecordHolder.
            return new RecyclerView.ViewHolder(row) { };
        }
        return new RecordHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The progress row has no record to show.
        if (!(holder instanceof RecordHolder))
            return;

        final Record record = records.get(position);
        final RecordHolder recordHolder = (RecordHolder) holder;
        recordHolder.name.setText(record.getDisplayName());

        // Any other SubtitleStyle leaves the subtitle null, which hides the subtitle view below.
        String subtitle = null;
        if (subtitleStyle == SubtitleStyle.ShowRecordIdAsSubtitle)
            subtitle = record.getRecordID();
        else if (subtitleStyle == SubtitleStyle.ShowSubtitle)
            subtitle = record.getSubtitle();
        recordHolder.subtitle.setText(subtitle);
        // A null or empty subtitle takes no space, so such rows show only the name.
        recordHolder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        // The listener is read when the row is tapped, so one set after binding still applies.
        // With no listener, taps do nothing. The record is the one captured when the row was
        // bound.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null)
                listener.onRecordSelected(record);
        });
    }

    /**
     * Adds the name and then the subtitle to the row it is given, so the subtitle sits beneath the
     * name.
     */
    private static final class RecordHolder extends RecyclerView.ViewHolder
    {
        final TextView name;
        final TextView subtitle;

        RecordHolder(LinearLayout row)
        {
            super(row);
            name = new TextView(row.getContext());
            subtitle = new TextView(row.getContext());
            row.addView(name);
            row.addView(subtitle);
        }
    }
}
