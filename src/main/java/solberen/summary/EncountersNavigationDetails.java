/*
 * The patient's drawer entry (key "encounters") for the patient's encounters, each opening its report or documents, shown by EncounterDetailFragment. It names no
 * security point.
 */
package solberen.summary;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;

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
}
