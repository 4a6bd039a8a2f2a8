/*
 * View and menu item ids of the to-do list screens.
 */
package com.brivitra.clinical.todolist;

import com.brivitra.rover.R;

/**
 * Each constant holds the R.id value of the same name. Most are view ids for findViewById, while
 * filterMenuItem and refreshMenuItem are ids for menu items.
 */
public final class ToDoListViewIds
{
    public static final int completed_date_field = R.id.completed_date_field;
    public static final int contentContainer = R.id.contentContainer;
    public static final int detail_label = R.id.detail_label;
    public static final int detail_value = R.id.detail_value;
    public static final int details_container = R.id.details_container;
    public static final int details_toggle = R.id.details_toggle;
    public static final int episodeCheckIcon = R.id.episodeCheckIcon;
    public static final int episodeCompleteIcon = R.id.episodeCompleteIcon;
    public static final int episodeCount = R.id.episodeCount;
    public static final int episodeHeaderLayout = R.id.episodeHeaderLayout;
    public static final int episodeLockIcon = R.id.episodeLockIcon;
    public static final int episodeProgress = R.id.episodeProgress;
    public static final int episodeStatus = R.id.episodeStatus;
    public static final int episodeTitle = R.id.episodeTitle;
    /**
     * filterMenuItem and refreshMenuItem are what a menu item's getItemId returns for those
     * actions, so a menu click handler checks against these two.
     */
    public static final int filterMenuItem = R.id.filterMenuItem;
    public static final int headerCheckIcon = R.id.headerCheckIcon;
    public static final int headerText = R.id.headerText;
    public static final int headerTitle = R.id.headerTitle;
    public static final int headerView = R.id.headerView;
    public static final int messageText = R.id.messageText;
    public static final int messageView = R.id.messageView;
    public static final int notes_field = R.id.notes_field;
    public static final int notes_input = R.id.notes_input;
    public static final int outcome_field = R.id.outcome_field;
    public static final int pager = R.id.pager;
    public static final int priority_field = R.id.priority_field;
    /**
     * The read_only_banner, read_only_message and read_only_message_mirrored ids are three
     * separate views, and each has to be looked up on its own.
     */
    public static final int read_only_banner = R.id.read_only_banner;
    public static final int read_only_message = R.id.read_only_message;
    public static final int read_only_message_mirrored = R.id.read_only_message_mirrored;
    public static final int refreshMenuItem = R.id.refreshMenuItem;
    public static final int refreshText = R.id.refreshText;
    public static final int tabLayout = R.id.tabLayout;
    public static final int taskCheckBox = R.id.taskCheckBox;
    public static final int taskDue = R.id.taskDue;
    public static final int taskLockIcon = R.id.taskLockIcon;
    public static final int taskName = R.id.taskName;
    public static final int taskNotesIcon = R.id.taskNotesIcon;
    public static final int taskPriorityIcon = R.id.taskPriorityIcon;
    public static final int taskRecyclerView = R.id.taskRecyclerView;
    public static final int taskStatusIcon = R.id.taskStatusIcon;
    public static final int taskSubtitle = R.id.taskSubtitle;
    public static final int task_title = R.id.task_title;

    /**
     * The private constructor blocks instances, so the class is reached only through its static
     * fields.
     */
    private ToDoListViewIds()
    {
    }
}
