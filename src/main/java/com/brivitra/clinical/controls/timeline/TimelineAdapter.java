/*
 * Binds timeline entries to horizontal item views that show each entry's time. The entry's state
 * drives strike-through, underline, bold and italic. Item ids equal positions, which satisfies
 * DecorationBuilder's stable-id check, and each holder records the position it was bound to so
 * HeaderDecoration can match it against the selection. Clicks are forwarded to the
 * SectionClickListener that TimelinePanelView installs, or dropped when none is set.
 */
package com.brivitra.clinical.controls.timeline;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.sectioned.SectionClickListener;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ItemViewHolder> {
    private DateFormatter formatter;
    private List<TimelineEntry> items;
    private SectionClickListener listener;

    public TimelineAdapter(List<TimelineEntry> items, DateFormatter formatter) {
        this.items = items;
        this.formatter = formatter;
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        // Records the position for HeaderDecoration's selection highlight.
        itemViewHolder.setBoundPosition(position);
        TimelineEntry item = items.get(position);
        // Shows the time as four-digit 24-hour "HHmm" in the entry's primary colour.
        itemViewHolder.getTimeText().setText(formatter.formatTime(item.getDate(), "HHmm", null));
        itemViewHolder.getTimeText().setTextColor(item.getPrimaryColor());

        // Sets a tooltip when the label is not empty, and clears it otherwise.
        if (!TextHelper.isEmptyText(item.getLabel())) {
            RoverToolTipViewGroup.setToolTip(itemViewHolder.itemView, item.getLabel());
        } else {
            RoverToolTipViewGroup.setToolTip(itemViewHolder.itemView, null);
        }

        // Each flag is set or cleared explicitly because holders are reused, so a recycled view
        // would otherwise keep the previous entry's styling.
        int paintFlags = itemViewHolder.getTimeText().getPaintFlags();
        if (item.isLocked())
            paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
        else if ((paintFlags & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
            paintFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;


        if (item.isHidden())
            paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
        else if ((paintFlags & Paint.UNDERLINE_TEXT_FLAG) > 0)
            paintFlags &= ~Paint.UNDERLINE_TEXT_FLAG;

        itemViewHolder.getTimeText().setPaintFlags(paintFlags);

        // The styles combine: an entry that is both highlighted and collapsed gets BOLD | ITALIC,
        // which is bold italic.
        int italicOrMaybeNot = 0;
        if (item.isHighlighted())
            italicOrMaybeNot |= Typeface.BOLD;

        if (item.isCollapsed())
            italicOrMaybeNot |= Typeface.ITALIC;

        itemViewHolder.getTimeText().setTypeface(null, italicOrMaybeNot);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(LayoutIds.timeline_item, parent, false);
        return new ItemViewHolder(rootView);
    }

    public void setItemClickListener(SectionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while positions don't shift.
        return position;
    }

    /**
     * Holds the time text, the container whose background HeaderDecoration paints for the
     * selection, and the last bound position.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView timeText;
        private FrameLayout container;
        private int boundPosition;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            timeText = itemView.findViewById(ResourceIds.time_text);
            container = itemView.findViewById(ResourceIds.item_container);
        }

        public int getBoundPosition() {
            return boundPosition;
        }

        public FrameLayout getContainer() {
            return container;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public void setBoundPosition(int position) {
            boundPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onSectionClick(getPosition());
        }
    }
}
