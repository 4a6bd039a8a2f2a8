/*
 * Strings of the secure chat screens and dialogs.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

/**
 * Each field holds the id of the string resource with exactly the same name. Secure chat code
 * refers to StringIds instead of importing the rover R class directly. Renaming or deleting a
 * string resource breaks compilation here first.
 */
public final class StringIds {
    /**
     * Grouped by prefix: fields sharing a prefix, such as confirm_dialog_, rename_conversation_ or
     * unlink_group_dialog_, name the parts of one dialog (title, message, buttons). Keep new
     * strings next to their group.
     */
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
    /**
     * SecureChatNavigationDetails.getTitleResId returns this id as the drawer entry's title.
     */
    public static final int secureChatTitle = R.string.secureChatTitle;
    public static final int patient_lookup_selection_title = R.string.patient_lookup_selection_title;
    public static final int phone_number_link_failed = R.string.phone_number_link_failed;
    /**
     * The two toggle labels form a pair. Whichever code shows one presumably switches to the
     * other, so both must exist.
     */
    public static final int chatToggleTurnOff = R.string.chatToggleTurnOff;
    public static final int chatToggleTurnOn = R.string.chatToggleTurnOn;
    /**
     * The empty-list texts come as a pair: one for no conversations, one for chat being turned
     * off.
     */
    public static final int emptyListNoConversations = R.string.emptyListNoConversations;
    public static final int emptyListChatOff = R.string.emptyListChatOff;
    /**
     * The four chatOffDialog fields supply the title, message and both buttons for a single
     * dialog.
     */
    public static final int chatOffDialogTitle = R.string.chatOffDialogTitle;
    public static final int chatOffDialogMessage = R.string.chatOffDialogMessage;
    public static final int chatOffDialogPositive = R.string.chatOffDialogPositive;
    public static final int chatOffDialogNegative = R.string.chatOffDialogNegative;
    public static final int chatSettingsUpdated = R.string.chatSettingsUpdated;
    /**
     * A single form and a format form kept as separate resources. Callers choose between them
     * instead of relying on one plural resource.
     */
    public static final int conversationCountSingle = R.string.conversationCountSingle;
    public static final int conversationCountFormat = R.string.conversationCountFormat;
    public static final int composeUnavailableMessage = R.string.composeUnavailableMessage;
    /**
     * The read-receipt texts come in three variants: count, all, and single.
     */
    public static final int receipt_seen_by_count = R.string.receipt_seen_by_count;
    public static final int receipt_seen_by_all = R.string.receipt_seen_by_all;
    public static final int receipt_seen_single = R.string.receipt_seen_single;
    /**
     * The draft preview has separate texts for text drafts and image drafts.
     */
    public static final int draft_preview_text = R.string.draft_preview_text;
    public static final int draft_preview_image = R.string.draft_preview_image;
    public static final int autoForwardingTo = R.string.autoForwardingTo;
    public static final int media_source_camera = R.string.media_source_camera;
    public static final int media_source_library = R.string.media_source_library;
    /**
     * presend_warning_ title and message sit with send_button and cancel_button, which are generic
     * labels rather than tied to this dialog by name.
     */
    public static final int presend_warning_title = R.string.presend_warning_title;
    public static final int presend_warning_message = R.string.presend_warning_message;
    public static final int send_button = R.string.send_button;
    public static final int cancel_button = R.string.cancel_button;
    public static final int conversation_warning_title = R.string.conversation_warning_title;
    public static final int conversation_warning_message = R.string.conversation_warning_message;
    /**
     * These share names with fields in ColorIds. They refer to R.string here and R.color there, so
     * the two do not clash.
     */
    public static final int priority_important = R.string.priority_important;
    public static final int priority_urgent = R.string.priority_urgent;
    public static final int priority_dialog_title = R.string.priority_dialog_title;
    public static final int templates_dialog_title = R.string.templates_dialog_title;
    public static final int failed_message_format = R.string.failed_message_format;
    public static final int message_sending = R.string.message_sending;
    public static final int active_groups_header = R.string.active_groups_header;
    public static final int conversation_ended_message = R.string.conversation_ended_message;
    public static final int conversation_unavailable_message = R.string.conversation_unavailable_message;
    public static final int current_user_suffix = R.string.current_user_suffix;
    public static final int details_title = R.string.details_title;
    public static final int draft_details_title = R.string.draft_details_title;
    public static final int draft_groups_header = R.string.draft_groups_header;
    public static final int draft_participants_header = R.string.draft_participants_header;
    /**
     * The error dialog's title and button are shared strings, separate from confirm_dialog_ ones.
     */
    public static final int error_dialog_button = R.string.error_dialog_button;
    public static final int error_dialog_title = R.string.error_dialog_title;
    public static final int inactive_groups_header = R.string.inactive_groups_header;
    public static final int leave_conversation_message = R.string.leave_conversation_message;
    public static final int leave_sole_participant_message = R.string.leave_sole_participant_message;
    public static final int no_participants_message = R.string.no_participants_message;
    public static final int other_participants_header = R.string.other_participants_header;
    public static final int participant_no_read_time = R.string.participant_no_read_time;
    public static final int primary_participants_header = R.string.primary_participants_header;
    public static final int read_information_error = R.string.read_information_error;
    /**
     * Mixed naming styles (camelCase and snake_case) copy the resource names as they are. Keep
     * each field name identical to its resource.
     */
    public static final int section_subtitle = R.string.section_subtitle;
}
