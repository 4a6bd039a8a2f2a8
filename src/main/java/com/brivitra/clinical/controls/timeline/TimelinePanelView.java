/*
 * Shows a horizontal, scrollable timeline of entries with previous and next arrows, a plus button
 * and a prn button, and tracks one selected entry. setItems shares one entry list with a new
 * TimelineAdapter and a HeaderDecoration built by DecorationBuilder, then resets the selection to
 * -1. Every later change goes through setSelectedPosition, which first lets each TimelineListener
 * veto the change and then repaints the arrows, the decoration highlight and the scroll position.
 * The lock flag removes item clicks, makes the buttons unclickable and greys both arrows. Item
 * taps can only select once setItems has created the adapter.
 */
package com.brivitra.clinical.controls.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.MessageStrings;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.StyleableIds;
import com.brivitra.clinical.controls.sectioned.SectionClickListener;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimelinePanelView extends RelativeLayout {
    private RecyclerView recyclerView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout prnButton;
    private FrameLayout plusButton;
    private int highlightColor;
    private TimelineAdapter adapter;
    private Collection<TimelineListener> listeners;
    private HeaderDecoration decoration;
    /**
     * Index into items of the selected entry, or -1 for none. setItems sets it to -1, and
     * setSelectedPosition keeps it within -1 to items.size() - 1. Before setItems runs it holds
     * the int default 0.
     */
    private int selectedPosition;
    /**
     * After setItems this is the same list object the adapter and the header provider read from,
     * so sorting or adding here changes what they show.
     */
    private List<TimelineEntry> items;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private FrameLayout prnIndicator;
    /**
     * When true, item clicks are withheld from the adapter, the buttons are not clickable and both
     * arrows are drawn in the disabled colour.
     */
    private boolean isLocked = false;
    private ImageButton speechButton;

    public TimelinePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    /**
     * The constructor passes 0 for defStyleAttr, so only the attributes set on the view and the
     * theme are read.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        items = new ArrayList<>();
        listeners = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(LayoutIds.timeline_panel, this, true);

        recyclerView = rootView.findViewById(ResourceIds.timeline_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        leftArrow = rootView.findViewById(ResourceIds.left_arrow);
        previousButton = rootView.findViewById(ResourceIds.previous_button);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at index 0; at -1 (no selection) nothing happens either.
                if (selectedPosition > 0)
                    setSelectedPosition(selectedPosition - 1);
            }
        });
        rightArrow = rootView.findViewById(ResourceIds.right_arrow);
        nextButton = rootView.findViewById(ResourceIds.next_button);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The -1 check keeps a tap from jumping from no selection to the first entry; the
                // size check stops at the last entry.
                if (selectedPosition < items.size() - 1 && selectedPosition != -1)
                    setSelectedPosition(selectedPosition + 1);
            }
        });

        plusButton = rootView.findViewById(ResourceIds.plus_button);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyAddRequested();
            }
        });

        // Defaults used when the attribute is absent: plus button shown, prn button hidden.
        boolean displayPlusButton = true;
        boolean displayPrnButton = false;
        // Read attributes
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.labelAttrs, defStyleAttr, 0);
        // Reads the plus visibility, the highlight colour and the prn visibility from the
        // labelAttrs styleable, falling back to the default highlight colour resource.
        try {
            displayPlusButton = ta.getBoolean(StyleableIds.modeRecommended, true);
            highlightColor = ta.getColor(StyleableIds.modeNone, getResources().getColor(ColorIds2.default_highlight_color));
            displayPrnButton = ta.getBoolean(StyleableIds.modeRequired, false);
        } finally {
            // The TypedArray is recycled in finally so it is released even if a read throws.
            ta.recycle();
        }
        // Only needs plusButton and nextButton, which were looked up above; prnButton and
        // prnIndicator must be found before setPrnButtonVisibility and the colour call below use
        // them.
        setPlusButtonVisibility(displayPlusButton);
        prnButton = rootView.findViewById(ResourceIds.prn_button);
        prnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrnClicked();
            }
        });
        TextView addButtonDescription = rootView.findViewById(ResourceIds.add_button_description);
        prnIndicator = prnButton.findViewById(ResourceIds.prn_indicator);
        setPrnButtonVisibility(displayPrnButton);
        addButtonDescription.setText(MessageStrings.add_button_description);

        // No entry is selected yet, so both arrows start in the disabled colour.
        leftArrow.setColorFilter(getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
        rightArrow.setColorFilter(getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
        prnIndicator.setBackgroundColor(highlightColor);

        // Setup speech button
        speechButton = rootView.findViewById(ResourceIds.speech_button);
    }

    private void notifyAddRequested() {
        for (TimelineListener listener : listeners) {
            listener.onAddRequested();
        }
    }

    /**
     * Shows the prn indicator and then raises the same add request as the plus button.
     */
    private void onPrnClicked() {
        if (prnIndicator.getVisibility() != View.VISIBLE)
            prnIndicator.setVisibility(View.VISIBLE);
        notifyAddRequested();
    }

    /**
     * Listeners receive null when the selection is -1, otherwise the entry at the selected index.
     */
    private void notifySelectionChanged() {
        TimelineEntry selectedEntry = null;

        if (selectedPosition != -1)
            selectedEntry = items.get(selectedPosition);

        for (TimelineListener listener : listeners) {
            listener.onItemSelected(selectedEntry);
        }
    }

    /**
     * With 5 entries, index 0 gives a disabled left arrow and a highlighted right arrow, and index
     * 4 the reverse. At -1 both are disabled and the prn indicator is shown; any real selection
     * hides it.
     */
    private void updateSelectionView() {
        if (decoration != null) {
            decoration.setSelectedPosition(selectedPosition);
        }

        if (selectedPosition == -1) {
            leftArrow.setColorFilter(getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
            rightArrow.setColorFilter(getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
            if (prnIndicator.getVisibility() != View.VISIBLE)
                prnIndicator.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setColorFilter(selectedPosition > 0 ? highlightColor : getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
            rightArrow.setColorFilter(selectedPosition < items.size() - 1 ? highlightColor : getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
            if (prnIndicator.getVisibility() == View.VISIBLE)
                prnIndicator.setVisibility(View.INVISIBLE);
        }
        // Keeps the newly selected entry scrolled into view.
        recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
        // Lock setup if locked
        if (isLocked) {
            leftArrow.setColorFilter(getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
            rightArrow.setColorFilter(getContext().getResources().getColor(ColorIds2.disabled_arrow_color));
        }
    }

    /**
     * Before setItems the adapter is null, so only the buttons' clickability changes. A new
     * adapter gets its listener through the updateInteractionState call in setItems.
     */
    private void updateInteractionState() {
        if (adapter != null) {
            if (!isLocked) {
                adapter.setItemClickListener(new SectionClickListener() {
                    @Override
                    public void onSectionClick(int sectionPosition) {
                        setSelectedPosition(sectionPosition);
                    }
                });
            } else {
                adapter.setItemClickListener(null);
            }
        }
        previousButton.setClickable(!isLocked);
        nextButton.setClickable(!isLocked);
        plusButton.setClickable(!isLocked);
        prnButton.setClickable(!isLocked);
    }

    /**
     * Sorts by TimelineEntry's natural ordering after each add, and refresh makes the adapter's
     * data-changed notice clear the header cache. selectedPosition keeps its numeric value.
     */
    public void addItem(TimelineEntry timelineEntry, boolean updateView) {
        items.add(timelineEntry);
        Collections.sort(items);
        refresh();
        if (updateView)
            updateSelectionView();
    }

    /**
     * Does not notify the adapter; the display changes on the next refresh or setItems.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Matches on exact Date equality, not on the calendar day.
     */
    public boolean hasItemOn(Date time) {
        return findItem(time) != null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TimelineEntry> getItems() {
        return items;
    }

    public int getPlusButtonVisibility() {
        return plusButton.getVisibility();
    }

    public int getPrnButtonVisibility() { return prnButton.getVisibility();}

    /**
     * Returns null for -1 or for an index left past the end of the list.
     */
    public TimelineEntry getSelectedItem() {
        if (selectedPosition >= 0 && selectedPosition < items.size())
            return items.get(selectedPosition);
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ImageButton getSpeechButton() {
        return speechButton;
    }

    /**
     * Returns the first entry whose date equals the given one exactly, or null when none does or
     * the date is null.
     */
    public TimelineEntry findItem(Date date) {
        if (date == null)
            return null;

        for (TimelineEntry item : items) {
            if (date.equals(item.getDate()))
                return item;
        }
        return null;
    }

    /**
     * Collects every exact date match; a null date gives an empty list, never null.
     */
    public List<TimelineEntry> findItems(Date date) {
        ArrayList<TimelineEntry> results = new ArrayList<>();

        if (date == null)
            return results;

        for (TimelineEntry item : items) {
            if (date.equals(item.getDate()))
                results.add(item);
        }
        return results;
    }

    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void addListener(TimelineListener listener) {
        listeners.add(listener);
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setItems(List<TimelineEntry> items, DateFormatter formatter) {
        this.items = items;

        adapter = new TimelineAdapter(items, formatter);
        // Runs before setAdapter so the new adapter already has the click listener, or has none
        // when locked.
        updateInteractionState();
        recyclerView.setAdapter(adapter);

        // Removes the previous decoration so two header decorations never draw over the same
        // items.
        if (decoration != null)
            recyclerView.removeItemDecoration(decoration);

        // Setup headers
        HeaderAdapter headerProvider = new HeaderAdapter(items, formatter);
        // The builder rejects adapters without stable ids; TimelineAdapter turns them on in its
        // constructor.
        DecorationBuilder decorationBuilder = new DecorationBuilder();
        decorationBuilder.setRecyclerView(recyclerView);
        decorationBuilder.setAdapter(adapter);
        decorationBuilder.setHeaderProvider(headerProvider);
        decoration = decorationBuilder.build();
        // Passes on the same highlight colour used for the arrows, so the selected item's
        // background matches them.
        decoration.setHighlightColor(highlightColor);
        recyclerView.addItemDecoration(decoration);

        adapter.notifyDataSetChanged();
        for (TimelineListener listener : listeners) {
            listener.onItemsReplaced();
        }

        // The reset bypasses setSelectedPosition, so listeners are neither asked through
        // onSelectionChanging nor sent onItemSelected for it.
        selectedPosition = -1;
        updateSelectionView();
    }

    /**
     * The lock is set before setItems so its updateInteractionState call already sees the new
     * state.
     */
    public void setItemsLocked(List<TimelineEntry> entries, DateFormatter formatter, boolean isLocked) {
        this.isLocked = isLocked;
        this.setItems(entries, formatter);
    }

    public void setArrowButtonsVisibility(boolean visible) {
        leftArrow.setVisibility(visible ? VISIBLE : INVISIBLE);
        rightArrow.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
        updateInteractionState();
        updateSelectionView();
    }

    /**
     * addRule with 0 removes the right-alignment rule from nextButton. When the plus button is
     * hidden, nextButton is pinned to the parent's right edge. setPrnButtonVisibility changes the
     * same rule, so whichever runs last decides it.
     */
    public void setPlusButtonVisibility(boolean displayPlusButton) {
        if (displayPlusButton) {
            plusButton.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) nextButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            plusButton.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)nextButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    public void setPrnButtonVisibility(boolean displayPrnButton) {
        if (displayPrnButton) {
            prnButton.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) nextButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            prnButton.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)nextButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, plusButton.getVisibility() == View.VISIBLE ? 0 : RelativeLayout.TRUE);
        }
    }

    /**
     * Accepts -1 to size - 1 and throws otherwise. Setting the current index does nothing. If any
     * listener returns false the change stops and the remaining listeners are not asked. Otherwise
     * the index is stored, the view repainted and onItemSelected sent, in that order.
     */
    public void setSelectedPosition(int position) {
        if (position < -1 || position >= items.size())
            throw new IndexOutOfBoundsException();

        if (selectedPosition != position) {
            for (TimelineListener listener : listeners) {
                if (!listener.onSelectionChanging(position, selectedPosition))
                    return;
            }

            selectedPosition = position;
            updateSelectionView();
            notifySelectionChanged();
        }
    }
}
