/*
 * Shows the patient summary report for the host's current patient and encounter, with an optional
 * refresh menu item. Callers build the arguments with createArgsBundle. onActivityCreated reads
 * the refresh flag and shows a ReportHtmlFragment as the base fragment. It keeps that fragment so
 * refreshSummary can reload it, and logs a summary-view audit event. onCreateOptionsMenu adds the
 * refresh item only when the flag is set; the item reloads the report.
 */
package solberen.summary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brivitra.rover.R;
import solberen.MenuResources;
import solberen.StringResources;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;

public class PatientSummaryFragment extends FragmentContainer {
	public static final String TAG = PatientSummaryFragment.class.getName();

	private static String REFRESH_ENABLED_KEY = "PatientSummary.refreshEnabled";
	/**
	 * Stays true when there are no arguments or the key is absent.
	 */
	private boolean refreshEnabled = true;

	private ReportHtmlFragment summaryReport;

	public static Bundle createArgsBundle(boolean refreshEnabled) {
		Bundle b = new Bundle();
		b.putBoolean(REFRESH_ENABLED_KEY, refreshEnabled);
		return b;
	}

	/**
	 * Does nothing until onActivityCreated has shown the report.
	 */
	public void refreshSummary() {
		if (null != summaryReport) {
			summaryReport.refresh();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey(REFRESH_ENABLED_KEY)) {
			refreshEnabled = args.getBoolean(REFRESH_ENABLED_KEY);
		}

		PatientContext context = (PatientContext) getHostActivity();
		final Patient patient = context.getPatient();
		// The encounter goes through Encounter.getDAT for both the report request and the audit
		// event, so both use the same DAT.
		final Encounter encounter = context.getEncounter();

		summaryReport = (ReportHtmlFragment) showFragment(//
				ReportHtmlFragment.class, //
				ReportHtmlFragment.createArgs(
						GetReportHTMLIdentifier.forReportTypeRequest(
								patient.getID(),
								Encounter.getDAT(encounter),
								"",
								getEpicSettings(),
								ReportType.PatientSummary
						),
						StringResources.patientSummaryTitle
				),
				ReportHtmlFragment.class.getName(),
				true//
		);

		// Logged each time the activity is created, after the report fragment is shown.
		getHaikuApplication().auditEvent(AuditEventType.SummaryView, patient.getID(), Encounter.getDAT(encounter), null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof PatientContext)) {
			throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + PatientContext.class.getSimpleName());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// When the flag read from the arguments is false, no refresh item is added to the menu.
		if (refreshEnabled) {
			inflater.inflate(MenuResources.refreshMenu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refreshMenuItem) {
			refreshSummary();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
