/*
 * Describes the care plan destination for the app's navigation framework. It supplies a fixed key,
 * a title, icons, the fragment class to open and a patient-level target type. Whether the entry is
 * reachable is not fixed here: it is asked of the supplied requirements provider for the CarePlan
 * security point.
 */
package com.brivitra.clinical.careplan.infrastructure;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationTargetDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationTargetType;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

import app.res.DrawableRes;
import app.res.StringIds;
import app.careplan.fragments.CarePlanFragment;

public class CarePlanNavigationTargetDetails extends NavigationTargetDetails {
    @Override
    public String getKey() {
        return "careplan";
    }

    @Override
    public int getTitleResId() {
        return StringIds.care_plan;
    }

    @Override
    public int getIconResId() {
        return DrawableRes.care_plan_icon;
    }

    @Override
    public int getMenuIconResId() {
        // The menu reuses the same drawable as the main icon.
        return DrawableRes.care_plan_icon;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return CarePlanFragment.class;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        return provider.getAccessibility(HaikuSecurityPoint.CarePlan);
    }

    @Override
    public NavigationTargetType getTargetType() {
        return NavigationTargetType.Patient;
    }
}
