/*
 * Immunization medication list shown as tabs under the mass immunization title, with each tab a
 * MedListTabFragment for its index.
 */
package com.brivitra.clinical.mar.massimmunization;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.mar.medlist.MedListTabFragment;

public final class ImmunizationTabsFragment extends MedListFragment
{
	@Override
	protected CharSequence getTitleText()
	{
		return getString(MarStrings.mass_immunization);
	}

	@Override
	protected Fragment createTabFragment(int tabIndex)
	{
		return MedListTabFragment.newInstance(tabIndex);
	}

	@Override
	protected int getRefreshLabelId()
	{
		return MarStrings.refresh_label;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The inherited list controller is resumed only after super.onResume() has run, as the
		// platform requires.
		listController.resume();
	}
}
