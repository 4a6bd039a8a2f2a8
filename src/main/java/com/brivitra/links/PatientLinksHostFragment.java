/*
 * The links screen within a patient: the patient's links, opened with the patient and encounter.
 */
package com.brivitra.links;

public class PatientLinksHostFragment extends LinksHostFragment
{
	@Override
	public LinksSource getSourceType()
	{
		return LinksSource.Patient;
	}
}
