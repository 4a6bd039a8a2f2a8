/*
 * Shows a list of ReferenceInfo label/value pairs as a vertical stack of inflated rows, each row
 * also carrying a tooltip with the same title and message. setReferenceInfo stores the list and
 * rebuilds the rows at once. onFinishInflate also builds them, which with no list yet just clears
 * the layout. Saving and restoring wrap the superclass state and the list together in one Bundle.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeasurableReferenceBox extends LinearLayout
{
	private static String superStateKey = "headerView.superClass";
	private List<ReferenceInfo> referenceInfo;

	private void populateViews()
	{
		// Clearing first means each call replaces the rows rather than appending a second copy of
		// them.
		removeAllViews();

		if (referenceInfo != null)
		{
			for (ReferenceInfo info : referenceInfo)
			{
				// Inflating with attachToRoot false returns the row itself, so it can be added
				// here and then have its tooltip and two text views filled in.
				View infoView = LayoutInflater.from(getContext()).inflate(MarLayouts.measurableReferenceItem, this, false);
				addView(infoView);

				TooltipBuilder toolBuilder = new TooltipBuilder(getContext());
				toolBuilder.setTitle(info.getLabel());
				toolBuilder.setMessage(info.getValue());
				RoverToolTipViewGroup.attachToolTip(infoView, toolBuilder);

				TextView textView = (TextView) infoView.findViewById(MarIds.referenceLabel);
				textView.setText(info.getLabel());

				textView = (TextView) infoView.findViewById(MarIds.referenceValue);
				textView.setText(info.getValue());
			}
		}
	}

	public MeasurableReferenceBox(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MeasurableReferenceBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		populateViews();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only a Bundle comes from onSaveInstanceState below; any other state is handed straight
		// to the superclass unchanged.
		if (state instanceof Bundle)
		{
			Bundle bundleState = (Bundle) state;
			super.onRestoreInstanceState(bundleState.getParcelable(superStateKey));
			setReferenceInfo((List<ReferenceInfo>) bundleState.getSerializable("MeasurableReferenceBox.refInfo"));
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle state = new Bundle();
		state.putParcelable(superStateKey, super.onSaveInstanceState());

		if (referenceInfo != null)
		{
			// The Bundle needs a Serializable value; ArrayList is one, so any other List
			// implementation is copied into a new ArrayList before it is stored.
			if (referenceInfo instanceof ArrayList)
				state.putSerializable("MeasurableReferenceBox.refInfo", (Serializable) referenceInfo);
			else
				state.putSerializable("MeasurableReferenceBox.refInfo", new ArrayList<ReferenceInfo>(referenceInfo));
		}

		return state;
	}

	public void setReferenceInfo(List<ReferenceInfo> referenceInfo)
	{
		this.referenceInfo = referenceInfo;
		populateViews();
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);

		// Visibility set on the box is pushed to every row that exists now; rows added later by
		// populateViews are not changed by this call.
		int numChildren = getChildCount();
		for (int i = 0; i < numChildren; i++)
		{
			View child = getChildAt(i);
			child.setVisibility(visibility);
		}
	}
}
