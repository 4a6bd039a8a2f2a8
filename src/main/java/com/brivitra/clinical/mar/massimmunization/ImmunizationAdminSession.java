/*
 * Fixes the service context and session type of the single-admin session to Immunizations; the
 * storing of administration data lives in SingleAdminSession.
 * ImmunizationMarFragment.createSession builds it with that fragment's EpicSettings.
 */
package com.brivitra.clinical.mar.massimmunization;

import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.ServiceContext;
import com.brivitra.clinical.model.mar.SingleAdminSession;
import com.brivitra.communication.EpicSettings;

/**
 * The {@link ImmunizationAdminSession} class represents the Immunization administration session used to
 * store administration data for immunizations.
 */
public final class ImmunizationAdminSession extends SingleAdminSession
{
	/**
	 * Creates a new instance of {@link ImmunizationAdminSession} with the given set of Epic settings.
	 *
	 * @param epicSettings The {@link EpicSettings} that will be used by {@code this} {@link
	 *        ImmunizationAdminSession}.
	 */
	public ImmunizationAdminSession(EpicSettings epicSettings)
	{
		super(epicSettings);
	}

	@Override
	protected ServiceContext getServiceContext()
	{
		// The base session reads this value, so all of its service calls use the Immunizations
		// context.
		return ServiceContext.Immunizations;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RoverSessionType getSessionType()
	{
		return RoverSessionType.Immunizations;
	}
}
