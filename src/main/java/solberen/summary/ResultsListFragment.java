/*
 * Loads a patient's results and shows them in a sectioned list, forwarding item taps to the parent
 * ResultDetailFragment. loadResults picks the request by server capability. With RESULTS_LIST_E4C
 * it calls the GetResults service for the current encounter; otherwise it runs a generic clinical
 * review list command, and responseConverter turns its map items into results. Either way
 * ResultsCallback gets the response and shows a retryable error or stores the results under
 * ListType.Results and ends loading. No filtering is applied.
 */
package solberen.summary;

import android.content.Context;
import android.view.View;

import solberen.summary.lists.sections.types.ListType;
import solberen.model.ResultConverter;
import com.brivitra.clinical.solberen.command.SolbeRenList;
import com.brivitra.clinical.solberen.command.SolbeRenListCommand;
import com.brivitra.clinical.solberen.command.GetResults;
import com.brivitra.clinical.solberen.view.adapter.BaseSectionAdapter;
import com.brivitra.clinical.solberen.view.adapter.ListTypeDisplay;
import com.brivitra.clinical.solberen.view.adapter.ResultsSectionAdapter;
import com.brivitra.clinical.solberen.view.ResultSectionListener;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.communication.model.HaikuCapability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import kotlin.jvm.functions.Function1;

public class ResultsListFragment extends ListFragmentBase<ListType, GetResults.Result> {

	/**
	 * Set to the parent fragment in onAttach and cleared in onDetach; item taps are forwarded
	 * through it, and the cast in onAttach throws if the parent is not a ResultDetailFragment.
	 */
	private ResultDetailFragment resultsFragment;

	@Override
	protected BaseSectionAdapter<ListType, GetResults.Result> createAdapter() {

		// The adapter starts from an empty map keyed by list type in natural order.
		TreeMap<ListType, List<? extends GetResults.Result>> orderedItems = new TreeMap<>();

		return new ResultsSectionAdapter(orderedItems, new ResultSectionListener<ListType, GetResults.Result>() {

			@Override
			public void onItemSelected(ListType type, GetResults.Result item) {
				resultsFragment.onResultSelected(item);
			}
		}, getEpicSettings());
	}

	@Override
	protected void loadResults(ListType listType) {
		PatientContext context = ((PatientContext) getHostActivity());
		// requireNonNull throws a NullPointerException when there is no host, before any request
		// is built.
		Patient patient = Objects.requireNonNull(context).getPatient();

		Command<Object, GetResults.Response> cmd;
		if(getEpicSettings().hasCapability(HaikuCapability.RESULTS_LIST_E4C)) {
			// The E4C request pairs the patient ID with the DAT of the encounter the host
			// currently holds.
			GetResults.Request request = new GetResults.Request(patient.getID(), context.getEncounter().getDAT());
			cmd = getEpicConnection().createCommand("Epic.Mobile.SolbeRen.GetResults", request, GetResults.Response.class);
		}
		else {
			// The fallback requests the given list type and uses responseConverter to turn the
			// generic response into a GetResults.Response.
			cmd = new SolbeRenListCommand<>(getEpicConnection(), listType, patient, 0, responseConverter);
		}
		// ResultsCallback is a static class that receives the fragment as a didFinish argument
		// instead of capturing this instance.
		cmd.beginExecute(this, new ResultsCallback());
	}

	@Override
	protected CharSequence getEmptyMessage() {
		// The empty message comes from the first configured list type, which ResultDetailFragment
		// sets to Results.
		return getString(ListTypeDisplay.fromListType(getListTypes().get(0)).getEmptyTitleRes());
	}

	@Override
	protected ListFilter<GetResults.Result> createFilter() {
		return new NoOpResultsFilter();
	}

	private final Function1<SolbeRenList.Response, GetResults.Response> responseConverter = new Function1<SolbeRenList.Response, GetResults.Response>() {
		@Override
		public GetResults.Response invoke(SolbeRenList.Response solbeRenListResponse) {

			// Null items give an empty array, not a null one, and maps the converter returns null
			// for are dropped, so three maps with one unconvertible yield two results.
			GetResults.Response response = new GetResults.Response();
			Collection<Map> items = solbeRenListResponse.getItems();
			ArrayList<GetResults.Result> res = new ArrayList<>();
			if(items != null) {
				for(Map item : items) {
					GetResults.Result result = ResultConverter.convert(item);
					if(result != null) {
						res.add(result);
					}
				}
			}
			response.setResults(res.toArray(new GetResults.Result[0]));
			return response;
		}
	};

	/**
	 * Returns the list unchanged and ignores item changes.
	 */
	private static final class NoOpResultsFilter implements ListFragmentBase.ListFilter<GetResults.Result> {

		@Override
		public void onItemsChanged(HaikuActivity activity, Iterable<? extends GetResults.Result> items) {
		}

		@Override
		public List<GetResults.Result> filter(List<GetResults.Result> items, HaikuActivity activity) {
			return items;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		resultsFragment = (ResultDetailFragment) getParentFragment();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		resultsFragment = null;
	}

	private static class ResultsCallback extends ServiceCallback<Object, GetResults.Response, ResultsListFragment> {

		@Override
		public void didFinish(final ResultsListFragment fragment, Command<Object, GetResults.Response> cmd) {
			if(cmd.getError() != null) {
				// Retry reruns the load through onRefresh.
				fragment.showRetryableError(cmd.getError(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.onRefresh();
					}
				});
				return;
			}

			// A null results array becomes an empty list instead of causing an exception.
			List<GetResults.Result> results = new ArrayList<>();
			if(cmd.getResponse().getResults() != null) {
				results.addAll(Arrays.asList(cmd.getResponse().getResults()));
			}
			// Results are always stored under ListType.Results, whatever type was requested, and
			// finishLoading runs only on this success path because the error branch returns first.
			fragment.setItems(ListType.Results, results, false);
			fragment.finishLoading();
		}
	}
}
