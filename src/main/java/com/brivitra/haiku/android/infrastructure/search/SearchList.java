/*
 * The result rows of a record search: each row shows a record's name and subtitle (a selected
 * record is checked), and a tap hands the record to the SearchCallback.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.core.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows are the adapter's own copy of the records it is given. The checked record is kept apart
 * and need not be among them.
 */
public class SearchList<T extends Record> extends RecyclerView.Adapter<SearchList.RowHolder> {

    public interface SearchCallback<T> {
        void onRecordSelected(T record);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        RowHolder(CheckedTextView text) {
            super(text);
            this.text = text;
        }
    }

    private final List<T> records = new ArrayList<>();
    private final SearchCallback<T> callback;
    /**
     * Rows are checked by equals, so a null selection checks no row.
     */
    private T selected;

    public SearchList(SearchCallback<T> callback) {
        this.callback = callback;
    }

    public void setRecords(List<? extends T> newRecords, T selectedRecord) {
        records.clear();
        // newRecords must not be null: addAll throws a NullPointerException on null.
        records.addAll(newRecords);
        selected = selectedRecord;
        notifyDataSetChanged();
    }

    /** Replaces the rows, keeping the checked record. */
    public void setItems(List<? extends T> newRecords) {
        // For example, after setRecords(list, r) and then setItems(other), r's row stays checked
        // if r is in other.
        setRecords(newRecords, selected);
    }

    public List<T> getRecords() {
        // The same list the adapter shows; changes made to it skip notifyDataSetChanged.
        return records;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView text = new CheckedTextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return new RowHolder(text);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final T record = records.get(position);
        String subtitle = record.getSubtitle();
        // For example, the name "Ward A" with the subtitle "3rd floor" gives two lines; a null or
        // empty subtitle gives only the name.
        holder.text.setText(subtitle == null || subtitle.isEmpty() ? record.getDisplayName() : record.getDisplayName() + "\n" + subtitle);
        holder.text.setChecked(record.equals(selected));
        // The check mark follows the checked state, and 0 removes it, so a reused row does not
        // keep an earlier row's mark.
        holder.text.setCheckMarkDrawable(holder.text.isChecked() ? android.R.drawable.checkbox_on_background : 0);
        // Hands on the record captured when the row was bound.
        holder.text.setOnClickListener(v -> callback.onRecordSelected(record));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
