/*
 * Holds the view ids of the authentication screens.
 */
package com.brivitra.authentication;

import com.brivitra.rover.R;

/**
 * Each field holds the same int as the R.id field it copies. A view found with an AuthIds id is
 * therefore the one that R.id names in the layouts.
 */
public final class AuthIds {
    /**
     * The names keep R's own spelling, mixing snake_case and camelCase. This keeps each field
     * matched one to one with its R.id field, so look a field up by R's name.
     */
    public static final int user_id_edit_text = R.id.user_id_edit_text;
    public static final int biometric_fragment = R.id.biometric_fragment;
    public static final int native_2fa_timeout = R.id.native_2fa_timeout;
    public static final int device_fragment_container = R.id.device_fragment_container;
    public static final int contentContainer = R.id.contentContainer;
    public static final int native_2fa_container = R.id.native_2fa_container;
    /**
     * title, subtitle and toolbar copy R's plain ids of the same name. A view is found only within
     * the view tree that the lookup searches.
     */
    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;
    public static final int submitButton = R.id.submitButton;
    public static final int acceptBar = R.id.acceptBar;
    public static final int expandableContainer = R.id.expandableContainer;
    public static final int progressBar = R.id.progressBar;
    public static final int busyIndicator = R.id.busyIndicator;
    public static final int doneIcon = R.id.doneIcon;
    public static final int fallbackButton = R.id.fallbackButton;
    public static final int question_label = R.id.question_label;
    public static final int answer_field = R.id.answer_field;
    public static final int header_container = R.id.header_container;
    public static final int user_info_container = R.id.user_info_container;
    public static final int subtitle_text = R.id.subtitle_text;
    public static final int user_name_text = R.id.user_name_text;
    public static final int questions_container = R.id.questions_container;
    public static final int password_edit_text = R.id.password_edit_text;
    public static final int password_input_layout = R.id.password_input_layout;
    public static final int passcode_text = R.id.passcode_text;
    public static final int passcode_input = R.id.passcode_input;
    /**
     * If an id is removed from the layouts, its R.id field disappears and this class stops
     * compiling. Remove the matching field here along with it.
     */
    public static final int toolbar = R.id.toolbar;
}
