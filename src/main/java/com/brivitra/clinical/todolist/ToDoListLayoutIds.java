/*
 * Layout ids of the to-do list screens.
 */
package com.brivitra.clinical.todolist;

import com.brivitra.rover.R;

/**
 * Each constant holds the R.layout id of the same name, for inflating the to-do list's screens,
 * rows and notes dialog.
 */
public final class ToDoListLayoutIds
{
    public static final int detail_row = R.layout.detail_row;
    public static final int episodeHeaderRow = R.layout.episodeHeaderRow;
    public static final int messageView = R.layout.messageView;
    public static final int notes_dialog = R.layout.notes_dialog;
    public static final int tabsLayout = R.layout.tabsLayout;
    public static final int taskHeaderRow = R.layout.taskHeaderRow;
    public static final int taskListFragment = R.layout.taskListFragment;
    public static final int taskRow = R.layout.taskRow;
    public static final int task_detail_fragment = R.layout.task_detail_fragment;

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static constants.
     */
    private ToDoListLayoutIds()
    {
    }
}
