/*
 * The patient's drawer entry (key "results") for the patient's results, each opening its trend or
 * report, shown by ResultDetailFragment. Like the patient's links (the server's reports), it
 * follows the CustomReports security point.
 */
package solberen.summary;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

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

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        return provider.getAccessibility(HaikuSecurityPoint.CustomReports);
    }
}
