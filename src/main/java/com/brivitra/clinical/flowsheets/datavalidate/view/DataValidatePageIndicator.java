/*
 * Draws the page dots for the data validation pager in three states: the current page, pages
 * already passed, and pages not yet reached. Each dot view gets its own StateListDrawable built
 * from three colored ovals. bindItem picks a dot's state by setting the view's selected and
 * activated flags from the selected position and latestVisitedPosition. setSelectedPosition raises
 * latestVisitedPosition as the user moves forward, the value is saved and restored with the view
 * state, and resetPages sets it back to 0 and rebinds every dot.
 */
package com.brivitra.clinical.flowsheets.datavalidate.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.haiku.android.infrastructure.view.PageIndicatorView;

import app.core.graphics.ColorUtils;

/**
 * Main pager indication for the data validation pages.  Here, there are two different indication
 * states as well as adaptations for the {@link PageIndicatorView.DotViewHolder} bindings.
 */
public class DataValidatePageIndicator extends PageIndicatorView
{
	/**
	 * Highest position seen by setSelectedPosition since creation or the last resetPages. Dots at
	 * or below it that are not current show as visited; starting at 0 means the first dot counts
	 * as visited once it is left.
	 */
	private int latestVisitedPosition = 0;

	/**
	 * @param context The context of the page indicator.
	 * @param attrs The attributes from the xml inflation process
	 */
	public DataValidatePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Gets the composite drawable for the indicator from the correct selected and unselected states
	 *
	 * @return The selector drawable.
	 */
	private Drawable getDotSelector()
	{
		//Get the selector.
		StateListDrawable drawable = new StateListDrawable();

		//Set the enter/exit fade durations
		int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Both fades use the platform short animation time, so a dot cross-fades when its state
		// flips on rebind.
		drawable.setEnterFadeDuration(duration);
		drawable.setExitFadeDuration(duration);

		//Add in the three states.
		drawable.addState(new int[]{ android.R.attr.state_selected }, getSelectedDrawable());
		// StateListDrawable uses the first entry that matches, so selected wins over activated,
		// and the empty state set placed last matches every other dot.
		drawable.addState(new int[]{ android.R.attr.state_activated }, getVisitedUnselectedDrawable());
		drawable.addState(new int[]{ }, getUnselectedDrawable());

		//Construct the selector drawable.
		return drawable;
	}

	/**
	 * Gets the drawable for the selected state.
	 *
	 * @return The drawable for the selected state.
	 */
	private Drawable getSelectedDrawable()
	{
		return getDotDrawable(com.brivitra.clinical.flowsheets.ColorRes.dotSelected);
	}

	/**
	 * Gets the drawable for the unselected state.
	 *
	 * @return The drawable for the unselected state.
	 */
	private Drawable getUnselectedDrawable()
	{
		return getDotDrawable(com.brivitra.clinical.flowsheets.ColorRes.dotUnselected);
	}

	/**
	 * Gets the drawable for an already visited page that is not selected.
	 *
	 * @return The drawable for the visited, unselected state.
	 */
	private Drawable getVisitedUnselectedDrawable()
	{
		return getDotDrawable(com.brivitra.clinical.flowsheets.ColorRes.dotVisited);
	}

	/**
	 * Get a single oval drawable with the correct color.
	 *
	 * @param colorRes The color of the drawable.
	 * @return The themed shape drawable.
	 */
	private Drawable getDotDrawable(int colorRes)
	{
		//Create the drawable and use the right shape and color.
		int color = ColorUtils.getColor(getContext(), colorRes);
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());

		drawable.getPaint().setColor(color);

		return drawable;
	}

	/**
	 * Creates the dot view, setting the background to the drawable selector.
	 *
	 * @return The dot view.
	 */
	@Override
	protected View createDotView()
	{
		View view = new View(getContext());

		// Each dot gets a new selector, because one StateListDrawable holds one current state and
		// cannot show different states for different dots.
		view.setBackground(getDotSelector());

		return view;
	}

	/**
	 * Binds the position against the view.  Here the holder's item view is the dot, and we just need to set the
	 * correct selection state on the view at this point.
	 *
	 * @param holder The view holder.
	 * @param i The position of the item to bind.
	 */
	@Override
	protected void bindItem(PageIndicatorView.DotViewHolder holder, int i)
	{
		// Example: with the selected position at 2 and latestVisitedPosition at 4, dot 2 is
		// selected, dots 0, 1, 3 and 4 are activated, and dots from 5 onward get the plain
		// unselected color.
		holder.itemView.setSelected(i == getSelectedPosition());
		holder.itemView.setActivated((i <= latestVisitedPosition) && i != getSelectedPosition());
	}

	/**
	 * Gets the default dot layout resource.
	 *
	 * @return The dot layout resource.
	 */
	@Override
	protected int getItemLayoutRes()
	{
		return com.brivitra.clinical.flowsheets.LayoutIds2.pageIndicatorDot;
	}

	/**
	 * Resets the pages so that on the 2nd use of the view, all dots are rendered as unvisited.
	 */
	public void resetPages()
	{
		// Does nothing until a recycler with an adapter exists, and then latestVisitedPosition
		// also stays as it was. The rebind requested here runs bindItem for every dot, which then
		// reads the reset value.
		if(recyclerView != null && recyclerView.getAdapter() != null)
		{
			recyclerView.getAdapter().notifyDataSetChanged();
			latestVisitedPosition = 0;
		}
	}

	/**
	 * Pull in our custom state.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable incomingState)
	{
		super.onRestoreInstanceState(incomingState);

		if(incomingState instanceof Bundle)
		{
			// Reads the key written by onSaveInstanceState. A state that is not a Bundle leaves
			// the field untouched, and a Bundle without the key gives 0.
			latestVisitedPosition = ((Bundle)incomingState).getInt("DataValidatePageIndicator.latestVisitedPosition");
		}
	}

	/**
	 * Store our state outside of the view selection state.  We need to remember the latest visited position.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		// Relies on the base class returning a Bundle, and adds the key next to the base state.
		Bundle parcel = (Bundle)super.onSaveInstanceState();

		parcel.putInt("DataValidatePageIndicator.latestVisitedPosition", latestVisitedPosition);

		return parcel;
	}

	/**
	 * Pass-through to set the selected position, but also track the historic max value.
	 * @param position The position to apply.
	 */
	@Override
	public void setSelectedPosition(int position)
	{
		super.setSelectedPosition(position);

		// Uses getSelectedPosition rather than the argument, so the value the base class stored is
		// what counts. Going back never lowers the maximum: selecting 3 and then 1 keeps 3.
		latestVisitedPosition = Math.max(getSelectedPosition(), latestVisitedPosition);
	}
}
