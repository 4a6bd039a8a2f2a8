/*
 * Single-admin home screen for immunizations, whose only change is that every timeline row is an
 * ImmunizationAdminItem, so each row's content is the immunization admin fragment.
 */
package com.brivitra.clinical.mar.massimmunization;

import com.brivitra.clinical.mar.medhome.AdminTimelineItem;
import com.brivitra.clinical.mar.medhome.SingleAdminHomeFragment;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.haiku.android.HaikuActivity;

import java.util.Date;

public final class ImmunizationAdminListFragment extends SingleAdminHomeFragment {
	@Override
	protected AdminTimelineItem createTimelineItem(Date date, Admin administration, HaikuActivity logRecord) {
		return new ImmunizationAdminItem(date, administration, logRecord);
	}
}
