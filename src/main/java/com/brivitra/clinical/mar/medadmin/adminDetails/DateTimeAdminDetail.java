/*
 * Keeps the date chosen for one administration field and turns it into display text only through
 * the DateFormatter passed in, so the output follows that formatter's settings.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Date;

public class DateTimeAdminDetail extends AdminDetail
{
	private final Date date;

	public DateTimeAdminDetail(Admin admin, AdminFieldType fieldType, Date date, DataRequirement requirement)
	{
		super(admin, fieldType, requirement);
		this.date = date;
	}

	public String formatDate(DateFormatter formatter)
	{
		return formatter.formatDateTime(this.date);
	}
}
