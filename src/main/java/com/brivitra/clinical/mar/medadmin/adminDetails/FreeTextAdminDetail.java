/*
 * Holds the typed text for one administration field, plus an optional number that the
 * four-argument constructor leaves null.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.haiku.android.text.TextHelper;

public class FreeTextAdminDetail extends AdminDetail
{
	private final String text;
	private final Integer number;

	public FreeTextAdminDetail(Admin admin, AdminFieldType fieldType, String text, DataRequirement requirement)
	{
		this(admin, fieldType, text, requirement, null);
	}

	public FreeTextAdminDetail(Admin admin, AdminFieldType fieldType, String text, DataRequirement requirement, Integer number)
	{
		super(admin, fieldType, requirement);
		this.text = text;
		this.number = number;
	}

	public Integer getNumber()
	{
		return number;
	}

	@Override
	public String toString()
	{
		String result;
		// Text that TextHelper reports as empty comes back as an empty string; anything else is
		// returned exactly as typed.
		if (TextHelper.isEmptyText(this.text))
			result = "";
		else
			result = this.text;
		return result;
	}
}
