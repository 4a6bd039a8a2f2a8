/*
 * View and menu item ids of the device finding screens.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

/**
 * Names R.id values of the device finding views and menu items. The class shares its simple name
 * with com.brivitra.clinical.controls.IdResources, which holds dimension ids instead, so the
 * import decides which one a file gets.
 */
public final class IdResources
{
    public static final int addDepartmentView = R.id.addDepartmentView;
    public static final int checkbox = R.id.checkbox;
    public static final int contentAnimator = R.id.contentAnimator;
    public static final int deviceTypeText = R.id.deviceTypeText;
    public static final int devicesContainer = R.id.devicesContainer;
    public static final int emptyDepartmentsView = R.id.emptyDepartmentsView;
    /**
     * excludeUnavailableItem, filterItem and refreshItem are item ids; MenuItem.getItemId returns
     * values from the same R.id space as the view ids here.
     */
    public static final int excludeUnavailableItem = R.id.excludeUnavailableItem;
    public static final int favoritesButton = R.id.favoritesButton;
    public static final int filterItem = R.id.filterItem;
    public static final int loadingView = R.id.loadingView;
    public static final int messageText = R.id.messageText;
    public static final int refreshItem = R.id.refreshItem;
    public static final int searchResultsLayout = R.id.searchResultsLayout;
    public static final int selectedDepartmentsList = R.id.selectedDepartmentsList;

    /**
     * Private, so the class is never instantiated.
     */
    private IdResources()
    {
    }
}
