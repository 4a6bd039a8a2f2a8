/*
 * Per-administration tab fragment for immunizations; it narrows quick documentation to two fields
 * and is created only through the static FACTORY. The factory puts the given Admin into the
 * fragment's arguments with the base class's buildArguments, so the fragment holds its admin in
 * its arguments and not in constructor state.
 */
package com.brivitra.clinical.mar.massimmunization;

import com.brivitra.clinical.mar.medhome.AdministrationTabsFragment;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ImmunizationAdminFragment extends AdministrationTabsFragment
{
	@Override
	protected List<AdminFieldType> getQuickDocFields()
	{
		// Only these two field types are offered for quick documentation, passed to k.k in this
		// order.
		return CollectionsKt.mutableListOf(AdminFieldType.DocumentForAnother, AdminFieldType.Site);
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Defines a {@code Factory} with a single method for creating new instances of
	 * this fragment.
	 */
	public static final class Factory
	{
		/**
		 * The private constructor makes the static FACTORY the only instance.
		 */
		private Factory()
		{
		}

		/**
		 * Creates a new instance of {@link ImmunizationAdminFragment} representing the given
		 * administration.
		 *
		 * @param admin The {@link Admin} that will be represented by the new {@link ImmunizationAdminFragment}.
		 *
		 * @return Returns a new instance of {@link ImmunizationAdminFragment} representing the
		 * given administration.
		 */
		public final ImmunizationAdminFragment newInstance(Admin admin)
		{
			ImmunizationAdminFragment fragment = new ImmunizationAdminFragment();
			// Arguments are set before the fragment is returned and attached.
			fragment.setArguments(AdministrationTabsFragment.buildArguments(admin));
			return fragment;
		}
	}
}
