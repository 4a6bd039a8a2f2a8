/*
 * Adds a third row type to the MAR medication list for feeding orders that can be charted now, and
 * shows a feeding button on those rows. getItemViewType sorts each position into header (0),
 * ordinary item (1) or pending feeding (2). getView lets the base adapter bind the row first, then
 * shows or hides the button based on that type. A click sends the medication's flowsheet row IDs
 * and the current whole minute to the owning MarListFragment through forwardFilter.
 */
package com.brivitra.clinical.mar.medlist;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.ListSection;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MedList;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Calendar;
import java.util.Date;

public class FeedingItemAdapter extends MarItemAdapter
{
	private MarListFragment owner;

	FeedingItemAdapter(MedList medList, MARSession session, DateFormatter formatter, HaikuActivity context, MarListFragment owner)
	{
		super(medList, session, formatter, context);
		this.owner = owner;
	}

	/**
	 * A row counts as pending when it has no admin time, has no admin, or has an admin that is
	 * neither due nor incomplete. In addition, the order must be an editable feeding order with at
	 * least one MiniFS row ID. A row with a due or incomplete admin always returns false.
	 */
	private boolean isFeedingAdminPending(ListItem listItem)
	{
		Medication med = getMedsByOrderId().get(listItem.getOrderID());
		Admin beginningAdmin = getAdmin(listItem);

		if (listItem.getAdminTime() == null
				|| beginningAdmin == null
				|| (!beginningAdmin.isDue() && !beginningAdmin.isIncomplete()))
		{
			return med != null
					&& med.getMiniFSRowIDs() != null
					&& !med.getMiniFSRowIDs().isEmpty()
					&& !getSession().isMedReadOnly(med)
					&& med.getIsFeedingOrder();
		}
		return false;
	}

	private boolean isFeedingButtonPosition(int position)
	{
		int type = getItemViewType(position);

		return type == feedingViewType;
	}

	/**
	 * This value must stay below getViewTypeCount() (3), because ListView only accepts view types
	 * in the range 0 to count minus 1.
	 */
	private static int feedingViewType = 2;

	private void onFeedingClicked(Medication med, View view)
	{
		// Seconds and milliseconds are cleared so the time sent is a whole minute. For example,
		// 14:05:37.412 becomes 14:05:00.000.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		final Date current = cal.getTime();

		owner.forwardFilter(med.getMiniFSRowIDs(), current);
	}

	/**
	 * Headers still return 0, as in the base class. The base isHeaderPosition calls this override,
	 * so header detection keeps working. Item rows return 2 when a feeding admin is pending,
	 * otherwise 1.
	 */
	@Override
	public int getItemViewType(int position)
	{

		// each group header must have its own view type
		if (getItemId(position) == getMedList().getSections().get(getSectionIndex(position)).getItems().size())
		{
			return 0;
		}
		ListItem listItem = (ListItem) getItem(position);
		if (isFeedingAdminPending(listItem))
		{
			return feedingViewType;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rootView = super.getView(position, convertView, parent);

		ViewGroup rightHandButtons = (ViewGroup) rootView.findViewById(MarIds.right_hand_buttons);
		Button feedingButton = (Button) rootView.findViewById(MarIds.feeding_button);
		// Feeding rows always get the item layout, so both views exist there. Headers and ordinary
		// rows may lack the button container, which is why the else branch null-checks before
		// hiding the button.
		if (isFeedingButtonPosition(position))
		{
			Drawable[] drawables = feedingButton.getCompoundDrawables();
			Drawable ic = drawables[0]; // button left side icon
			if (ic != null)
			{
				// SRC_ATOP paints white only where the icon already has pixels, so the icon keeps
				// its shape.
				ic.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
			}
			final ListItem listItem = (ListItem) getItem(position);

			// Blocks focus on the buttons inside this container while the feeding button is shown.
			// The else branch restores normal focus for other rows.
			rightHandButtons.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			final Medication med = getMedsByOrderId().get(listItem.getOrderID());
			feedingButton.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so a recycled row acts on the medication of
			// its current position.
			feedingButton.setOnClickListener(v -> onFeedingClicked(med, v));

		}
		else if (rightHandButtons != null && feedingButton != null)
		{
			rightHandButtons.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			feedingButton.setVisibility(View.GONE);
		}

		return rootView;
	}


	@Override
	public int getViewTypeCount()
	{
		// One type each for headers, ordinary items and pending feeding rows.
		return 3;
	}

}
