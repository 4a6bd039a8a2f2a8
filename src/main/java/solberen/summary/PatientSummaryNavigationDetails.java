/*
 * The patient's drawer entry (key "summary") for the patient summary report, shown by
 * PatientSummaryFragment. The patient activity also opens it over the first page when a patient is
 * opened, whenever the entry is available (RoverPatientActivity.onPatientLoaded). Like the
 * patient's results and links (the server's reports), it follows the CustomReports security point.
 */
package solberen.summary;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

import solberen.StringResources;

public class PatientSummaryNavigationDetails extends NavigationDetails {

    @Override
    public String getNavigationKey() {
        return "summary";
    }

    @Override
    public int getTitleResId() {
        return StringResources.patientSummaryTitle;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return PatientSummaryFragment.class;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        return provider.getAccessibility(HaikuSecurityPoint.CustomReports);
    }
}
