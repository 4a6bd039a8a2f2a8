package com.brivitra.clinical.flowsheets.gateway;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;

/**
 * FlowsheetsSessionListener.  Defines an interface that can be bound to a flowsheets session.  This is an observer pattern allowing classes to receive updated data.
 */
public interface FlowsheetsSessionListener
{
	/**
	 * Handle the session loaded event.
	 * @param session The newly loaded session.
	 */
	void onSessionLoaded(FlowsheetsSession session);
}
