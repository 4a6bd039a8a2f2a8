/*
 * Extends IMarHost with one callback that receives a field type, a compoundable flag and the
 * field's measurable value.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.IMarHost;

public interface AdminDetailHost extends IMarHost
{
	public void updateMeasurable(boolean isCompoundable, AdminFieldType fieldType, CategoryMeasurable measurable);
}
