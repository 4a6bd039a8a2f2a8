/*
 * Holds the chosen category value and its list of options for one administration field, and
 * renders the choice as text through toString.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdminDetail extends AdminDetail
{
	/**
	 * Transient, so it is not written when the detail is serialized; only toString for the Action
	 * field reads it.
	 */
	private transient final AdminDescriber describer;
	private final List<? extends CategoryValue> options;
	private final CategoryValue selectedValue;

	public CategoryAdminDetail(Admin admin, AdminDescriber describer, AdminFieldType fieldType, CategoryValue selectedValue, List<? extends CategoryValue> options, DataRequirement requirement)
	{
		super(admin, fieldType, requirement);
		this.describer = describer;
		this.options = options;
		this.selectedValue = selectedValue;
	}

	public List<? extends CategoryValue> getOptions()
	{
		// Returns a fresh copy, so callers can change the list without touching this detail's
		// options.
		return new ArrayList<CategoryValue>(this.options);
	}

	public CategoryValue getSelectedValue()
	{
		return this.selectedValue;
	}

	@Override
	public String toString()
	{
		String result;
		// The Action field is described from the Admin's own action through the describer (or by
		// the action's title when no describer is held), not
		// from selectedValue; every other field shows the selected title, and a missing or empty
		// title gives an empty string.
		if (getFieldType() == AdminFieldType.Action)
		{
			if (getAdmin().getAction() == null || TextHelper.isEmptyText(getAdmin().getAction().getTitle()))
				result = "";
			else if (describer == null)
				result = getAdmin().getAction().getTitle();
			else
				result = describer.describeAction(false, false);
		}
		else if (selectedValue == null || TextHelper.isEmptyText(selectedValue.getTitle()))
		{
			result = "";
		}
		else
		{
			result = this.selectedValue.getTitle();
		}

		return result;
	}
}
