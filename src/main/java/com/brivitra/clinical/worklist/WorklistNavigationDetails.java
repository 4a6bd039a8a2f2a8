/*
 * Registers the worklist as a patient-level navigation destination. Access is decided by the
 * Worklist security point, the screen shown is WorkListHostFragment, and the route key is
 * "tasklist". The icon comes from TaskIcons and the description from WorklistResourceIds.
 */
package com.brivitra.clinical.worklist;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationType;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class WorklistNavigationDetails extends NavigationDetails {

    // *********************************************** public methods **************************************************

    /**
     * Gets the required accessibility.
     *
     * @return The required accessibility.
     */
    @Override
    public AccessLevel getRequiredAccessibility(ActivityRequirementsProvider provider) {
        // The access level itself comes from the provider; this class only names which security
        // point to ask about.
        return  provider.getAccessibility(HaikuSecurityPoint.Worklist);
    }

    /**
     * Gets the fragment class.
     *
     * @return The fragment class.
     */
    @Override
    public Class<? extends Fragment> getFragmentClass() {
        // Navigating here opens the host fragment, which in turn adds the worklist list as its
        // child.
        return WorkListHostFragment.class;
    }

    /**
     * Gets the title id: the entry's navigation text (the icon's id is no text for the drawer).
     *
     * @return The title id.
     */
    @Override
    public int getTitleId() {
        return WorklistResourceIds.navigationDescription;
    }

    /**
     * Gets the icon id.
     *
     * @return The icon id.
     */
    @Override
    public int getIconId() {
        return TaskIcons.worklistIcon;
    }

    /**
     * Gets the description id.
     *
     * @return The description id.
     */
    @Override
    public int getDescriptionId() {
        return WorklistResourceIds.navigationDescription;
    }

    /**
     * Gets the navigation type.
     *
     * @return The navigation type.
     */
    @Override
    public NavigationType getNavigationType() {
        return NavigationType.Patient;
    }

    @Override
    public String getRouteName() {
        // The route key is "tasklist", not a name derived from the class, so anything resolving
        // this route must use that exact string.
        return "tasklist";
    }
}
