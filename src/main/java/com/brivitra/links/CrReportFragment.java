/*
 * Shows a link's report: the report with the link's id (ReportType.Link), for the patient and
 * encounter given (empty for a user link), under the link's name.
 */
package com.brivitra.links;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.fragment.BaseReportFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.switchboard.resources.ResourceClient;

public class CrReportFragment extends BaseReportFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getArguments().getString("name"));
	}

	@Override
	protected ResourceClient<ReportHTMLEntity> createResourceClient()
	{
		Bundle args = getArguments();
		return getHaikuApplication().getClientFor(GetReportHTMLIdentifier.forSpecificReportRequest(getPatientID(),
				getEncounterDAT(), "", getEpicSettings(), args.getString("id"), ReportType.Link));
	}

	@Override
	public String getPatientID()
	{
		return getArguments().getString("patientID");
	}

	@Override
	public String getEncounterDAT()
	{
		return getArguments().getString("encounter");
	}
}
