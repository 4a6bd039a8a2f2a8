/*
 * Supplies the date grouping and the header views for the timeline. getDateKey gives each entry a
 * numeric key that is equal for entries on the same calendar day, and HeaderCache uses it to
 * decide where headers start and to share header views. createHeaderViewHolder and bindHeader
 * build the small date label that the decoration draws.
 */
package com.brivitra.clinical.controls.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Calendar;
import java.util.List;

public class HeaderAdapter {
    private List<TimelineEntry> items;
    private DateFormatter formatter;

    HeaderAdapter(List<TimelineEntry> items, DateFormatter formatter) {
        this.items = items;
        this.formatter = formatter;
    }

    /**
     * The time of day is ignored. Calendar months count from 0, so day 5 of month index 2 in year
     * Y gives Y + 50000 + 2000000. Day times 10000 stays below 1000000 and the year below 10000,
     * so the parts never overlap.
     */
    public long getDateKey(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(items.get(position).getDate());
        return calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_MONTH) * 10000 + calendar.get(Calendar.MONTH) * 1000000;
    }

    /**
     * Shows the date as "M/d" in the entry's secondary colour.
     */
    public void bindHeader(HeaderViewHolder viewholder, int position) {
        viewholder.timeText.setText(formatter.formatDate(items.get(position).getDate(), "M/d", null));
        viewholder.timeText.setTextColor(items.get(position).getSecondaryColor());
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent, because HeaderCache measures the view and
        // draws it itself rather than adding it as a child.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.timeline_header, parent, false);
        return new HeaderAdapter.HeaderViewHolder(rootView);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.timeText = itemView.findViewById(ResourceIds.header_text);
        }
    }
}
