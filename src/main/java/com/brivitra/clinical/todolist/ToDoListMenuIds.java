/*
 * Drawable ids of the to-do list's icons (menu, status, priority and selection).
 */
package com.brivitra.clinical.todolist;

import com.brivitra.rover.R;

/**
 * Although the class is named for menus, all ten constants are R.drawable ids. They cover the menu
 * icons, the due and overdue status icons, the priority icons and the selected and unselected
 * icons, and go wherever a drawable resource id is expected.
 */
public final class ToDoListMenuIds
{
    public static final int filterActiveIcon = R.drawable.filterActiveIcon;
    public static final int filterIcon = R.drawable.filterIcon;
    public static final int iconDue = R.drawable.iconDue;
    public static final int iconDueToday = R.drawable.iconDueToday;
    public static final int iconOverdue = R.drawable.iconOverdue;
    public static final int iconPriorityHigh = R.drawable.iconPriorityHigh;
    public static final int iconPriorityLow = R.drawable.iconPriorityLow;
    public static final int iconSelected = R.drawable.iconSelected;
    public static final int iconUnselected = R.drawable.iconUnselected;
    public static final int toDoListIcon = R.drawable.toDoListIcon;

    /**
     * A private constructor blocks instances, leaving the static constants as the class's only
     * use.
     */
    private ToDoListMenuIds()
    {
    }
}
