/*
 * The patient's drawer entry (key "results") for the patient's results, each opening its trend or report, shown by ResultDetailFragment. It names no
 * security point.
 */
package solberen.summary;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;

import solberen.StringResources;

public class ResultsNavigationDetails extends NavigationDetails {

    @Override
    public String getNavigationKey() {
        return "results";
    }

    @Override
    public int getTitleResId() {
        return StringResources.resultsTitle;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return ResultDetailFragment.class;
    }
}
