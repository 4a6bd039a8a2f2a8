package com.brivitra.clinical.todolist;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

import java.util.Collections;
import java.util.EnumSet;

/**
 * Navigation details for Patient ToDo List.
 */
public class ToDoListNavigationDetails extends NavigationDetails
{
    @Override
    public NavigationScope getNavigationScope()
    {
        return NavigationScope.Patient;
    }

    @Override
    public int getMenuIconId()
    {
        return ToDoListMenuIds.toDoListIcon;
    }

    @Override
    public int getIconId()
    {
        return ToDoListMenuIds.toDoListIcon;
    }

    @Override
    public int getTitleId()
    {
        return ToDoListStringIds.title;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider requirementsProvider)
    {
        // The single accessibility value is wrapped in an EnumSet, so Collections.max simply
        // returns that value. EnumSet.of throws NullPointerException if the provider returns null.
        EnumSet<AccessLevel> epicAccess = EnumSet.of(
                requirementsProvider.getAccessibility(HaikuSecurityPoint.ToDoCarePlan));
        return Collections.max(epicAccess);
    }

    @Override
    public Class<? extends Fragment> getFragmentClass()
    {
        return ToDoListHostFragment.class;
    }

    @Override
    public String getNavigationKey()
    {
        return "ToDoList";
    }
}
