/*
 * The notes list's rows: a header per section (incomplete, signed, offline) and one row per note
 * summary (type, status, date of service, service and author). A tap on a note tells the
 * NoteSelectionListener; a tap on the signed notes' header asks for their next page.
 */
package com.brivitra.clinical.notes.list;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.notes.StringResources;
import com.brivitra.clinical.solberen.view.adapter.BaseSectionAdapter;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.resources.note.entity.NoteSummary;

import java.util.List;
import java.util.SortedMap;

import solberen.summary.lists.sections.types.ListType;

public class NotesSectionAdapter extends BaseSectionAdapter<ListType, NoteSummary> {
    /**
     * Header taps go to this listener, and it is not null-checked as the selection listener is. It
     * must therefore be non-null whenever a signed or incomplete header can be tapped.
     */
    private final NotesAdapterListener adapterListener;

    public NotesSectionAdapter(SortedMap<ListType, List<? extends NoteSummary>> entries, final NoteSelectionListener selectionListener,
                               NotesAdapterListener adapterListener, EpicSettings settings) {
        // The lambda handed to the base class guards against a null selection listener. The
        // adapter can be built without one, and item taps then do nothing.
        super(entries, (type, item) -> {
            if (selectionListener != null) {
                selectionListener.onNoteSelected(type, item);
            }
        });
        this.adapterListener = adapterListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        TextView header = new TextView(parent.getContext());
        header.setPadding(24, 24, 24, 8);
        header.setTextSize(16);
        return new RecyclerView.ViewHolder(header) { };
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, ListType listType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 12, 24, 12);
        // Each row has three text lines, and bindItemHolder fills them by the indices 0, 1 and 2.
        // Changing this count means changing those indices too.
        for (int i = 0; i < 3; i++) {
            row.addView(new TextView(parent.getContext()));
        }
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    protected void bindSectionHolder(RecyclerView.ViewHolder holder, ListType listType) {
        TextView header = (TextView) holder.itemView;
        // IncompleteNotes and SignedNotes get their own headers, and any other ListType falls
        // through to the offline header.
        header.setText(header.getContext().getString(listType == ListType.IncompleteNotes ? StringResources.incompleteNotesHeader
                : listType == ListType.SignedNotes ? StringResources.signedNotesHeader : StringResources.offlineNotesHeader));
        // The signed notes come in pages: their header fetches the next one.
        header.setOnClickListener(listType == ListType.SignedNotes ? v -> adapterListener.loadMoreSignedNotes()
                : listType == ListType.IncompleteNotes ? v -> adapterListener.refreshIncompleteNotes() : null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindItemHolder(RecyclerView.ViewHolder holder, final ListType listType, final NoteSummary item) {
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(item.NoteTypeTitle);
        ((TextView) row.getChildAt(1)).setText(join(item.Status, item.DateOfService));
        ((TextView) row.getChildAt(2)).setText(join(item.Service, item.AuthorName));
        // The tap goes through getListener() of the base class, with the section type and the
        // summary bound when the row was last bound.
        row.setOnClickListener(v -> getListener().onItemSelected(listType, item));
    }

    /**
     * Joins two parts with " · " and drops either part when it is null or empty. ("Signed",
     * "Today") gives "Signed · Today", (null, "Today") gives "Today", ("Signed", "") gives
     * "Signed", and (null, null) gives "".
     */
    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second == null ? "" : second;
        }
        return second == null || second.isEmpty() ? first : first + " · " + second;
    }

    @Override
    protected String getSectionKey(ListType listType) {
        // The enum constant's name is the section's key, so there is one key per ListType.
        return listType.name();
    }

    @Override
    protected String getItemKey(ListType listType, NoteSummary item) {
        // An item's key is its HnoID and HnoDAT joined by "/". For example, ID 12 with DAT 64000
        // gives "12/64000", and two summaries with the same pair share a key.
        return item.HnoID + "/" + item.HnoDAT;
    }
}
