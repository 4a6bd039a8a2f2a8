/*
 * Sorts administration field types into the five kinds of detail, chosen by a single switch.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.model.mar.AdminFieldType;

public enum AdminDetailType
{
	Category, FreeText, Measurable, DateTime, Record;

	public static AdminDetailType getAdminDetailType(AdminFieldType type)
	{
		AdminDetailType detailType = null;

		// Cases fall through to a shared assignment, e.g. BolusDose lands on Measurable and
		// PatientID on FreeText; any field type not listed leaves detailType null, so callers get
		// null back.
		switch (type)
		{
			case Action:
			case Route:
			case Site:
			case Reason:
			case OffScheduleReason:
				detailType = Category;
				break;
			case Comment:
			case PatientID:
				detailType = FreeText;
				break;
			case Rate:
			case Dose:
			case Duration:
			case LoadingDose:
			case DosesPerHour:
			case DoseLimitInHours:
			case BasalRate:
			case BolusDose:
			case Lockout:
				detailType = Measurable;
				break;
			case DateTime:
				detailType = DateTime;
				break;
			case DocumentForAnother:
				detailType = Record;
				break;
			default:
				break;
		}

		return detailType;
	}
}
