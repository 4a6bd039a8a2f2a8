/*
 * Binds each entry of the host session's list to a row that shows an abbreviation, a title and an
 * icon tinted by the highlight flag. The adapter reads the list live from the host on every bind
 * and count. Because of that, the owner must call notifyDataSetChanged after the list or the flag
 * changes. Tapping a row asks the host to remove that pending entry.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsCallback;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.resources.flowsheets.LdaIdentifierEntity;

public class LdaListAdapter extends RecyclerView.Adapter<LdaViewHolder> 
{
	private boolean highlightEnabled = false;
	
	private final FlowsheetsCallback host;

	public LdaListAdapter(FlowsheetsCallback host) 
	{
		super();
		this.host = host;
	}
	
	@Override
	public void onBindViewHolder(LdaViewHolder holder, int position) 
	{
		// Position indexes the session list directly, so it must be below getItemCount; the cast
		// assumes every entry is an LdaIdentifierEntity.
		final LdaIdentifierEntity entity = (LdaIdentifierEntity) host.getSession().getLDAs().get(position);
		
		holder.abbreviationText.setText(entity.abbreviation);
		holder.titleView.setText(entity.title);
		
		holder.iconImage.setImageDrawable(FlowsheetUtils.getTintedIcon(highlightEnabled, holder.iconImage.getContext()));
		
		// The listener captures the entity bound now, and since holders are recycled, every bind
		// replaces it with the current row's entity.
		holder.rowView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				host.removePendingLda(new FltIdentifier(entity));
			}
		});

		// The tooltip carries the full title for the row.
		RoverToolTipViewGroup.attachToolTip(holder.rowView, entity.title);
	}

	@Override
	public LdaViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) 
	{
		final View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.ldaListItem, parent, false);
		return new LdaViewHolder(v);
	}
	
	public void setHighlightEnabled(boolean value) 
	{
		highlightEnabled = value;
	}

	@Override
	public int getItemCount() 
	{
		// Returns 0 when the host, the session or the list is null, so an unloaded session yields
		// an empty list instead of an exception.
		return (host != null && host.getSession() != null && host.getSession().getLDAs() != null) 
					? host.getSession().getLDAs().size()
							: 0;
	}
	
}
