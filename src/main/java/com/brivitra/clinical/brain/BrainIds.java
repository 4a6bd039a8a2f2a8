/*
 * Resource ids of the brain screens (id), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Each constant is a view id from the brain module's R for use with findViewById. Except for one,
 * each constant's name equals its resource name.
 */
public final class BrainIds {
    /**
     * An id is unique only within the layout that is searched, so each lookup must run on the view
     * that actually contains it.
     */
    public static final int add_tasks_button = R.id.add_tasks_button;
    public static final int brain_bar = R.id.brain_bar;
    public static final int close_button = R.id.close_button;
    public static final int content_progress = R.id.content_progress;
    public static final int current_interval_background = R.id.current_interval_background;
    public static final int current_interval_tasks = R.id.current_interval_tasks;
    public static final int date_text = R.id.date_text;
    public static final int event_label = R.id.event_label;
    public static final int film = R.id.film;
    public static final int film_text = R.id.film_text;
    public static final int interval_icon = R.id.interval_icon;
    public static final int interval_layout_container = R.id.interval_layout_container;
    public static final int interval_task_layout = R.id.interval_task_layout;
    public static final int location_label = R.id.location_label;
    public static final int medication_details_text_view = R.id.medication_details_text_view;
    public static final int medication_icon_image_view = R.id.medication_icon_image_view;
    public static final int medication_jump_to_icon = R.id.medication_jump_to_icon;
    public static final int medication_title_text_view = R.id.medication_title_text_view;
    public static final int menu_time = R.id.menu_time;
    public static final int next_interval_background = R.id.next_interval_background;
    public static final int next_interval_tasks = R.id.next_interval_tasks;
    public static final int overdue_interval_background = R.id.overdue_interval_background;
    public static final int overdue_interval_tasks = R.id.overdue_interval_tasks;
    public static final int patient_label = R.id.patient_label;
    /**
     * These four ids are separate resources, so each menu or view item is matched by its own id.
     */
    public static final int plus_1_hour = R.id.plus_1_hour;
    public static final int plus_2_hours = R.id.plus_2_hours;
    public static final int plus_30_mins = R.id.plus_30_mins;
    public static final int plus_4_hours = R.id.plus_4_hours;
    public static final int primaryActionButton = R.id.primaryActionButton;
    public static final int prn_tasks_container_button = R.id.prn_tasks_container_button;
    public static final int prn_tasks_text_view = R.id.prn_tasks_text_view;
    public static final int save_button = R.id.save_button;
    public static final int save_progress = R.id.save_progress;
    public static final int schedule_header = R.id.schedule_header;
    public static final int secondaryActionButton = R.id.secondaryActionButton;
    /**
     * selectableBackgroundView and selectable_background_view are two different ids. A view
     * declared with one is not found by looking up the other.
     */
    public static final int selectableBackgroundView = R.id.selectableBackgroundView;
    public static final int selectable_background_view = R.id.selectable_background_view;
    /**
     * singlePatientTimeView and single_patient_time_view further down are likewise distinct ids,
     * so the layout decides which one applies.
     */
    public static final int singlePatientTimeView = R.id.singlePatientTimeView;
    public static final int single_patient_divider_icon = R.id.single_patient_divider_icon;
    public static final int single_patient_interval_cell_bottom_event_text_view = R.id.single_patient_interval_cell_bottom_event_text_view;
    public static final int single_patient_interval_cell_chevron = R.id.single_patient_interval_cell_chevron;
    public static final int single_patient_interval_cell_em_dash_text_view = R.id.single_patient_interval_cell_em_dash_text_view;
    public static final int single_patient_interval_cell_interval_layout = R.id.single_patient_interval_cell_interval_layout;
    public static final int single_patient_interval_cell_selectable_background_view = R.id.single_patient_interval_cell_selectable_background_view;
    public static final int single_patient_interval_cell_top_event_text_view = R.id.single_patient_interval_cell_top_event_text_view;
    public static final int single_patient_time_view = R.id.single_patient_time_view;
    public static final int statusIcons = R.id.statusIcons;
    /**
     * This is the only constant whose name differs from its resource: it maps to
     * brain_sticky_item_layout, so searches for the resource name must use that spelling.
     */
    public static final int sticky_item_layout = R.id.brain_sticky_item_layout;
    public static final int taskLeftIcon = R.id.taskLeftIcon;
    /**
     * taskName and task_name further down are different ids, as are timeText and time_text. Each
     * must match the id used in its layout.
     */
    public static final int taskName = R.id.taskName;
    public static final int taskNameLabel = R.id.taskNameLabel;
    public static final int taskNameSubtitle = R.id.taskNameSubtitle;
    public static final int taskRightIcon = R.id.taskRightIcon;
    public static final int task_name = R.id.task_name;
    /**
     * timeText and time_text are distinct ids and are not interchangeable.
     */
    public static final int timeText = R.id.timeText;
    public static final int time_text = R.id.time_text;
    /**
     * The four unacknowledged-order ids name separate views: the button container, its layout, the
     * number and the text.
     */
    public static final int unacknowledged_orders_container_button = R.id.unacknowledged_orders_container_button;
    public static final int unacknowledged_orders_layout = R.id.unacknowledged_orders_layout;
    public static final int unacknowledged_orders_number_text_view = R.id.unacknowledged_orders_number_text_view;
    public static final int unacknowledged_orders_text_view = R.id.unacknowledged_orders_text_view;
    public static final int unsupportedImageView = R.id.unsupportedImageView;
    public static final int unsupported_icon = R.id.unsupported_icon;

    /**
     * The private constructor keeps the holder from being instantiated. It is used only for its
     * static ids.
     */
    private BrainIds() {
    }
}
