/*
 * The patient's drawer entry (key "encounters") for the patient's encounters, each opening its
 * report or documents, shown by EncounterDetailFragment. Like the patient's links (the server's
 * reports), it follows the CustomReports security point.
 */
package solberen.summary;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

import solberen.StringResources;

public class EncountersNavigationDetails extends NavigationDetails {

    @Override
    public String getNavigationKey() {
        return "encounters";
    }

    @Override
    public int getTitleResId() {
        return StringResources.encountersTitle;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return EncounterDetailFragment.class;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        return provider.getAccessibility(HaikuSecurityPoint.CustomReports);
    }
}
