/*
 * Timeline row for one immunization administration, built by ImmunizationAdminListFragment from
 * the due date, Admin and log record. Its only change to the base row is the content: each Admin
 * is shown in an ImmunizationAdminFragment made by that class's shared factory.
 */
package com.brivitra.clinical.mar.massimmunization;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.mar.medhome.AdminTimelineItem;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.haiku.android.HaikuActivity;

import java.util.Date;

/**
 * Represents a single immunization administration item.
 */
public final class ImmunizationAdminItem extends AdminTimelineItem
{
	/**
	 * Creates a new {@link ImmunizationAdminItem}.
	 *
	 * @param dueTime The {@link Date} of the administration.
	 * @param administration The {@link Admin} represented by {@code this} item.
	 * @param logRecord The {@link HaikuActivity} for {@code this} item.
	 */
	public ImmunizationAdminItem(Date dueTime, Admin administration, HaikuActivity logRecord)
	{
		super(dueTime, administration, logRecord);
	}

	/**{@inheritDoc}*/
	@Override
	protected Fragment createContentFragment(Admin administration)
	{
		// Each call makes a new fragment, with the Admin placed in its arguments.
		return ImmunizationAdminFragment.FACTORY.newInstance(administration);
	}
}
