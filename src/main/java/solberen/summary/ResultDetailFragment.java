/*
 * Hosts the results list and opens a selected result either as a trend chart or as an HTML result
 * report. ResultsListFragment, shown as the base fragment, calls onResultSelected, which checks
 * whether the result can be trended. The trend chart, as a TrendChartFragment.Listener, can call
 * onOpenResult to reach the same report. The host activity must implement PatientContext, which
 * supplies the patient for both paths.
 */
package solberen.summary;

import android.app.Activity;
import android.os.Bundle;

import solberen.StringResources;
import solberen.summary.lists.sections.types.ListType;
import com.brivitra.clinical.solberen.command.GetResults;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;

public class ResultDetailFragment extends FragmentContainer implements TrendChartFragment.Listener {

	/**
	 * The parameter named order is the Patient from the host, passed straight into the trend
	 * fragment's arguments.
	 */
	private void openTrendChart(String selectedResultID, String selectedResultDAT, String selectedResultName, Patient order) {
		pushFragment(ResultTrendFragment.class, ResultTrendFragment.createArgs(selectedResultID, selectedResultDAT, selectedResultName, order), ResultTrendFragment.class.getName());
	}

	/**
	 * The request is keyed by the host patient's ID, the result DAT and the result ID as the
	 * reference, with ReportType.Result.
	 */
	private void openResultReport(String selectedResultID, String selectedResultDAT) {
		pushFragment(
				ReportHtmlFragment.class, //
				ReportHtmlFragment.createArgs(
						GetReportHTMLIdentifier.forReportTypeRequest(
								((PatientContext) getHostActivity()).getPatient().getID(),
								selectedResultDAT,
								selectedResultID,
								getEpicSettings(),
								ReportType.Result
						),
						StringResources.resultReportTitle
				),
				ReportHtmlFragment.class.getName()
		);
	}

	public void onResultSelected(GetResults.Result result) {
		// The order ID and DAT serve as the result's ID and DAT on both paths: a trendable result
		// goes to the chart along with its name, and any other result goes straight to the report.
		String resultID = result.getOrderID();
		String resultDAT = result.getOrderDAT();

		//Open trend chart fragment if the result is trendable. If not, open the html report fragment.
		if(result.getTrendable()) {
			openTrendChart(resultID, resultDAT, result.getName(), ((PatientContext) getHostActivity()).getPatient());
		}
		else {
			openResultReport(resultID, resultDAT);
		}
	}

	@Override
	public void onOpenResult(String selectedResultID, String selectedResultDAT) {
		// Called back from the trend chart to open the report for a result chosen there.
		openResultReport(selectedResultID, selectedResultDAT);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The results list is the base fragment; its onAttach casts its parent to this class, so
		// it has to be shown from here.
		showFragment(//
				ResultsListFragment.class, //
				ListFragmentBase.<ListType>createArgs(//
						getString(StringResources.resultsTitle), //
						new ListType[]{ListType.Results}, //
						null//
				),//
				ResultsListFragment.class.getName(), //
				true//
		);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(!(activity instanceof PatientContext)) {
			throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + PatientContext.class.getSimpleName());
		}
	}
}
