/*
 * Extends the abbreviation row holder with a title text view. The view is looked up once when the
 * row is created, so later binds reuse it.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds;

import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.list.AbbreviationViewHolder;

public class LdaViewHolder extends AbbreviationViewHolder 
{
	public TextView titleView;

	public LdaViewHolder(View v) 
	{
		super(v);
		titleView = (TextView)v.findViewById(ViewIds.ldaTitle);
	}
}
