/*
 * View and menu item ids of the notes screens.
 */
package com.brivitra.clinical.notes;

import com.brivitra.rover.R;

/**
 * View and menu ids copied from R.id into constants of the notes package. Several settings come as
 * pairs: a row, and the spinner, switch or checkbox inside it.
 */
public final class ViewIds {
    public static final int body_edit_text = R.id.body_edit_text;
    public static final int date_of_service = R.id.date_of_service;
    public static final int date_picker_indicator = R.id.date_picker_indicator;
    public static final int default_note_type_checkbox = R.id.default_note_type_checkbox;
    public static final int default_note_type_row = R.id.default_note_type_row;
    public static final int description_text = R.id.description_text;
    public static final int editor_view = R.id.editor_view;
    public static final int encounter_title = R.id.encounter_title;
    public static final int loading_view = R.id.loading_view;
    /**
     * The menu_ constants are ids of menu items; the other constants are view ids.
     */
    public static final int menu_discard = R.id.menu_discard;
    public static final int menu_discard_changes = R.id.menu_discard_changes;
    public static final int menu_note_settings = R.id.menu_note_settings;
    public static final int menu_pend = R.id.menu_pend;
    public static final int menu_share = R.id.menu_share;
    public static final int menu_sign = R.id.menu_sign;
    public static final int menu_sign_close_encounter = R.id.menu_sign_close_encounter;
    public static final int newNote = R.id.newNote;
    public static final int note_type_spinner = R.id.note_type_spinner;
    public static final int sensitive_text = R.id.sensitive_text;
    /**
     * sensitive_view and sensitive_text belong with the sensitivity row and switch; they are
     * separate ids, so each view is looked up on its own.
     */
    public static final int sensitive_view = R.id.sensitive_view;
    public static final int sensitivity_row = R.id.sensitivity_row;
    public static final int sensitivity_switch = R.id.sensitivity_switch;
    public static final int service_row = R.id.service_row;
    public static final int service_spinner = R.id.service_spinner;

    /**
     * The private constructor means the class only serves its constants and is never instantiated.
     */
    private ViewIds() {
    }
}
