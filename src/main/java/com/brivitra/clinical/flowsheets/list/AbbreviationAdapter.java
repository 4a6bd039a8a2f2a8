/*
 * Binds each entry of the session's flowsheet settings list to a row that shows its abbreviation,
 * a tinted icon and a tooltip. The session is read from the host on every call, so a
 * notifyDataSetChanged after the session or the highlighted flag changes is enough to refresh all
 * rows. Tapping a row passes that entry to the host's removePendingLda.
 */
package com.brivitra.clinical.flowsheets.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsCallback;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.resources.flowsheets.FltIdentifierEntity;

/**
 * The adapter specifically for managing the flowsheet abbreviations
 */
public class AbbreviationAdapter extends RecyclerView.Adapter<AbbreviationViewHolder>{
    private final FlowsheetsCallback host;
    /**
     * Applies to all rows alike; FlowsheetListFragment sets it from its read-only check.
     */
    private boolean highlighted = false;

    public AbbreviationAdapter(FlowsheetsCallback host) {
        this.host = host;
    }

    @Override
    public void onBindViewHolder(AbbreviationViewHolder holder, int position) {
        // Indexes the list directly; the position stays in range because getItemCount reports this
        // same list's length.
        final FltIdentifierEntity identifier = host.getSession().getFsSettings().list[position];
        holder.abbreviationText.setText(identifier.abbreviation);
        holder.iconImage.setImageDrawable(FlowsheetUtils.getTintedIcon(highlighted, holder.iconImage.getContext()));
        // A fresh listener is set on every bind, so a recycled row always acts on the entry it
        // currently shows.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.removePendingLda(new FltIdentifier(identifier));
            }
        });

        RoverToolTipViewGroup.setToolTip(holder.rowView, identifier.abbreviation);
    }

    @Override
    public AbbreviationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.flowsheet_list_item, parent, false);
        return new AbbreviationViewHolder(view);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Returns 0 whenever the host, session, security, settings or list is null, or access is
        // denied, so no rows are bound in those cases.
        if (host != null && host.getSession() != null) {
            FlowsheetsSession session = host.getSession();
            if (session.getFsSecurity() != null &&
                    session.getFsSecurity().allowedAccess &&
                    session.getFsSettings() != null &&
                    session.getFsSettings().list != null) {
                count = session.getFsSettings().list.length;
            }
        }

        return count;
    }
}
