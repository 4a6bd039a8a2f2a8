/*
 * Hosts the links screens and opens a picked link either as an integration or as a report. It
 * first shows the PrefListAdapter fragment with the subclass's LinksSource, and links then arrive
 * in handleLink as maps with "id", "link" and "name". Patient links add the patient ID and DAT,
 * which is why onAttach requires a PatientContext activity. One IntegrationLauncher is held at a
 * time and released on pause.
 */
package com.brivitra.links;

import android.app.Activity;
import android.os.Bundle;

import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.integrations.IntegrationLauncher;

import java.util.HashMap;

public abstract class LinksHostFragment extends FragmentContainer implements LinkActionHandler
{
	public enum LinksSource
	{
		User(8),
		Patient(7);

		private int _intForContext;

		LinksSource(int intForContext)
		{
			_intForContext = intForContext;
		}

		public int getIntForContext()
		{
			return _intForContext;
		}
	}

	private IntegrationLauncher integration;

	public abstract LinksSource getSourceType();

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		//Open the starting fragment for this source
		Bundle args = new Bundle();
		args.putSerializable("SourceActivity", getSourceType());
		showFragment(PrefListAdapter.class, args, PrefListAdapter.class.getName(), true);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Failing here at attach time, rather than at the PatientContext cast in handleLink,
		// reports a wrong host activity as soon as the fragment is attached.
		if(getSourceType() == LinksSource.Patient && !(activity instanceof PatientContext))
			throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + PatientContext.class.getSimpleName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The launcher is let go whenever the fragment pauses, and the field is cleared so a later
		// launchIntegration starts from null.
		IntegrationLauncher.release(integration);
		integration = null;
	}

	@Override
	public void handleLink(HashMap<String, String> data)
	{
		if(data == null || getHostActivity() == null)
			return;
		String linkId = data.get("id");

		String patientID = "";
		String dat = "";
		if(getSourceType() == LinksSource.Patient)
		{
			PatientContext pc = (PatientContext)getHostActivity();
			patientID = pc.getPatient().getID();
			dat = Encounter.getDAT(pc.getEncounter());
		}

		String link = data.get("link");
		// Example: {id=5, link=, name=Labs} has an empty link, so it opens a report with id 5. Any
		// non-empty link launches an integration instead, with the id passed as IntegrationID.
		if(link.length() > 0)
			launchIntegration(patientID, dat, linkId, data.get("name"));
		else
			openCrReport(data, patientID, dat, linkId);
	}

	private void launchIntegration(String patientID, String patientDAT, String integrationID, String title)
	{
		Bundle bundle = new Bundle();
		bundle.putString("PatientID", patientID);
		bundle.putString("PatientDAT", patientDAT);
		bundle.putString("IntegrationID", integrationID);
		bundle.putString("TargetEMPID", getEpicSettings().getUserID());
		bundle.putString(IntegrationLauncher.EXTRA_TITLE, title);
		bundle.putString("OrderID", "");

		// Any earlier launcher is released first, so only one is held at a time.
		IntegrationLauncher.release(integration);
		integration = new IntegrationLauncher(getEpicConnection(), title);
		integration.launch(getHostActivity(), bundle);
	}

	private void openCrReport(HashMap<String, String> data, String patientID, String patientDAT, String linkId)
	{
		Bundle args = new Bundle();
		args.putString("patientID", patientID);
		args.putString("encounter", patientDAT);
		args.putString("id", linkId);
		args.putString("name", data.get("name"));
		//Show the report under the tag "CRReport"
		pushFragment(CrReportFragment.class, args, "CRReport");
	}
}
