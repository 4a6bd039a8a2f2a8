/*
 * Strings of the secure chat screens and dialogs.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class StringIds {
    public static final int badge_overflow = R.string.badge_overflow;
    public static final int confirm_dialog_cancel_button = R.string.confirm_dialog_cancel_button;
    public static final int confirm_dialog_confirm_button = R.string.confirm_dialog_confirm_button;
    public static final int confirm_dialog_default_message = R.string.confirm_dialog_default_message;
    public static final int confirm_dialog_title = R.string.confirm_dialog_title;
    public static final int message_too_long = R.string.message_too_long;
    public static final int rename_conversation_cancel = R.string.rename_conversation_cancel;
    public static final int rename_conversation_confirm = R.string.rename_conversation_confirm;
    public static final int rename_conversation_title = R.string.rename_conversation_title;
    public static final int unlink_group_dialog_cancel_button = R.string.unlink_group_dialog_cancel_button;
    public static final int unlink_group_dialog_confirm_button = R.string.unlink_group_dialog_confirm_button;
    public static final int unlink_group_dialog_message = R.string.unlink_group_dialog_message;
    public static final int unlink_group_dialog_title = R.string.unlink_group_dialog_title;

}
