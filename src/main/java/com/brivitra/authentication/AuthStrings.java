/*
 * Holds the string resource ids of the authentication screens.
 */
package com.brivitra.authentication;

import com.brivitra.rover.R;

/**
 * These fields are string resource ids, not text. Resolve them at the point of use, for example
 * with getString, so the text comes from the resources in effect when it is looked up.
 */
public final class AuthStrings {
    /**
     * Each field holds the same int as its R.string field. The names keep R's spelling as it
     * stands, so a field is looked up by R's name.
     */
    public static final int barcode_resolve_progress = R.string.barcode_resolve_progress;
    public static final int deepLinkMessage = R.string.deepLinkMessage;
    public static final int submit_answers_failed = R.string.submit_answers_failed;
    public static final int native2faFallbackButton = R.string.native2faFallbackButton;
    public static final int questions_subtitle = R.string.questions_subtitle;
    /**
     * retry is the plain R.string.retry, taken under the same name as R gives it.
     */
    public static final int retry = R.string.retry;
    public static final int credentials_error_action = R.string.credentials_error_action;
    public static final int problem_while_authenticating = R.string.problem_while_authenticating;
    public static final int alert_title = R.string.alert_title;
    public static final int credentials_retry_message = R.string.credentials_retry_message;
    public static final int credentials_retry_action = R.string.credentials_retry_action;
    public static final int reauthenticationTitle = R.string.reauthenticationTitle;
    public static final int questions_load_failed = R.string.questions_load_failed;
    public static final int native_2fa_timeout_message = R.string.native_2fa_timeout_message;
    public static final int setup_dialog_title = R.string.setup_dialog_title;
    public static final int submitLabel = R.string.submitLabel;
    public static final int questions_title = R.string.questions_title;
    public static final int authentication_title = R.string.authentication_title;
    public static final int tooManyAttempts = R.string.tooManyAttempts;
    public static final int setup_dialog_message = R.string.setup_dialog_message;
    public static final int setup_dialog_positive = R.string.setup_dialog_positive;
    public static final int credentials_title = R.string.credentials_title;
    public static final int barcode_resolve_error = R.string.barcode_resolve_error;
    public static final int user_id_title = R.string.user_id_title;
    public static final int passwordFallbackButton = R.string.passwordFallbackButton;
    public static final int biometric_title = R.string.biometric_title;
    public static final int passcode_instructions = R.string.passcode_instructions;
    public static final int questionsFallbackButton = R.string.questionsFallbackButton;
    public static final int native_2fa_title = R.string.native_2fa_title;
    public static final int navigationDescription = R.string.navigationDescription;
    /**
     * If a string is removed from the resources, its R.string field disappears and this class
     * stops compiling. Remove the matching field here along with it.
     */
    public static final int biometricFallbackButton = R.string.biometricFallbackButton;
}
