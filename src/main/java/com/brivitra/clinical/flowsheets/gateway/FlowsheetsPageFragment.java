/*
 * Base for the pages shown in the gateway fragment's pager. A page reaches its host as its parent
 * fragment. It adds itself as a session listener in onCreateSecure and removes itself in
 * onDestroy, and it asks the host to set up its tabs once the activity is created. The host calls
 * onPageShown, onPageHidden and onSessionLoaded, which do nothing here and can be overridden;
 * onBackPressed returns false unless a subclass overrides it.
 */
package com.brivitra.clinical.flowsheets.gateway;

import android.os.Bundle;

import com.brivitra.clinical.flowsheets.FlowsheetsCallback;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

/**
 * FlowsheetsPageFragment.  The abstract base class for all the "pages" inside the Flowsheets gateway.  This class implements lifecycle hooks
 * common to all paged hosts as well as provides direct access to the host.
 */
public abstract class FlowsheetsPageFragment extends BaseFragment implements FlowsheetsSessionListener, BackPressHandler
{
	/**
	 * Get the base interface parent gateway.
	 * @return The base interface for the flowsheet parent gateway.
	 */
	public final FlowsheetsCallback getGateway()
	{
		// Goes up two levels: the page's parent is the gateway, and the gateway's own parent must
		// implement FlowsheetsCallback or the cast fails.
		return (FlowsheetsCallback) getFragmentHost().getParentFragment();
	}

	/**
	 * Get the strongly typed Flowsheets gateway parent fragment.
	 * @return The flowsheets gateway parent fragment for the application.
	 */
	@Override
	public final FlowsheetsGatewayFragment getFragmentHost()
	{
		// Valid only while the page sits directly under a FlowsheetsGatewayFragment; any other
		// parent makes this cast fail.
		return (FlowsheetsGatewayFragment)getParentFragment();
	}

	/**
	 * Pass-through to the base activity created method, then let the parent gateway set up its tabs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Every page calls this when its activity is created. The gateway keeps only one pending
		// layout listener, so repeated calls do not stack listeners.
		getFragmentHost().setupTabLayout();
	}

	/**
	 * Register with the parent gateway as a session listener.
	 */
	@Override
	public void onCreateSecure(Bundle savedInstanceState)
	{
		super.onCreateSecure(savedInstanceState);

		getFragmentHost().addSessionListener(this);
	}

	/**
	 * Destroy of the fragment - remove ourself as a session listener of the parent host.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getFragmentHost().removeSessionListener(this);
	}

	/**
	 * Called by the parent gateway whenever the current page is shown.  Does nothing by default.
	 */
	public void onPageShown()
	{
	}

	/**
	 * Called by the parent gateway whenever the current page is no longer the visible page.  Does nothing by default.
	 */
	public void onPageHidden()
	{
	}

	/**
	 * Returns false by default.
	 * @return False.
	 */
	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	/**
	 * Handle the session loaded event.
	 *
	 * @param session The newly loaded session.
	 */
	@Override
	public void onSessionLoaded(FlowsheetsSession session)
	{
	}
}
