/*
 * Configures the shared single-admin MAR for immunizations. It reports the Immunizations session
 * type and the MAR barcode scan context. It also plugs in the immunization classes:
 * ImmunizationTabsFragment for the list, ImmunizationAdminListFragment for the detail and
 * ImmunizationAdminSession for the session.
 */
package com.brivitra.clinical.mar.massimmunization;

import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.SingleAdminFragment;
import com.brivitra.clinical.mar.medhome.MedHomeFragment;
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.communication.EpicSettings;

/**
 * The {@link ImmunizationMarFragment} class represents the MAR used for immunization administrations.
 */
public final class ImmunizationMarFragment extends SingleAdminFragment {
	@Override
	protected RoverSessionType getSessionType()
	{
		return RoverSessionType.Immunizations;
	}

	@Override
	public BarcodeScanContext getBarcodeScanContext() {
		return BarcodeScanContext.MAR;
	}

	@Override
	protected Class<? extends MedHomeFragment> getMedHomeClass()
	{
		return ImmunizationAdminListFragment.class;
	}

	/**{@inheritDoc}*/
	@Override
	public int getTitleResource()
	{
		return MarStrings.immunization_mar_title;
	}

	@Override
	protected Class<? extends MedListFragment> getMedListClass() {
		return ImmunizationTabsFragment.class;
	}

	/**
	 * The return type is narrowed to ImmunizationAdminSession, whose getSessionType also returns
	 * Immunizations, matching getSessionType here.
	 */
	@Override
	protected ImmunizationAdminSession createSession(EpicSettings epicSettings) {
		return new ImmunizationAdminSession(epicSettings);
	}

}
