/*
 * View ids of the secure chat layouts.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

/**
 * Holds only static int constants, each equal to the R.id field of the same name, so code in this
 * package reads layout ids through one class. The values come from R and are assigned again
 * whenever resources are rebuilt, so a value is valid only within the same build and is not fit to
 * persist.
 */
public final class ViewIds {
    /**
     * badge_count and rename_input stand apart from the prefixed names that follow.
     */
    public static final int badge_count = R.id.badge_count;
    public static final int rename_input = R.id.rename_input;
    /**
     * The conversation_ ids run as one block down to conversation_priority_icon. findViewById
     * returns null for any of them when the inflated layout declares no view with that id.
     */
    public static final int conversation_initials = R.id.conversation_initials;
    public static final int conversation_badge = R.id.conversation_badge;
    public static final int conversation_title = R.id.conversation_title;
    public static final int conversation_patient_info = R.id.conversation_patient_info;
    public static final int conversation_time = R.id.conversation_time;
    public static final int conversation_preview = R.id.conversation_preview;
    public static final int conversation_draft = R.id.conversation_draft;
    public static final int conversation_receipts_text = R.id.conversation_receipts_text;
    public static final int conversation_receipts_icon = R.id.conversation_receipts_icon;
    public static final int conversation_important_bar = R.id.conversation_important_bar;
    public static final int conversation_priority_icon = R.id.conversation_priority_icon;
    /**
     * The camelCase names from here to composeButton keep the exact spelling of their R.id fields,
     * since each constant must match the field it copies.
     */
    public static final int emptyListText = R.id.emptyListText;
    public static final int errorText = R.id.errorText;
    public static final int myGroupsMenuItem = R.id.myGroupsMenuItem;
    public static final int conversationList = R.id.conversationList;
    public static final int chatToggleText = R.id.chatToggleText;
    public static final int chatToggleLayout = R.id.chatToggleLayout;
    public static final int headerSeparator = R.id.headerSeparator;
    public static final int availabilityContainer = R.id.availabilityContainer;
    public static final int availabilityHeaderFragment = R.id.availabilityHeaderFragment;
    public static final int autoForwardContainer = R.id.autoForwardContainer;
    public static final int autoForwardingHeaderFragment = R.id.autoForwardingHeaderFragment;
    public static final int chatSettingsIcon = R.id.chatSettingsIcon;
    public static final int readOnlyBanner = R.id.readOnlyBanner;
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int countText = R.id.countText;
    public static final int composeButton = R.id.composeButton;
    /**
     * The message_ ids form one block, from message_bubble through message_attach_button.
     */
    public static final int message_bubble = R.id.message_bubble;
    public static final int message_sender = R.id.message_sender;
    public static final int message_text = R.id.message_text;
    public static final int message_time = R.id.message_time;
    public static final int message_image = R.id.message_image;
    public static final int message_entry_text = R.id.message_entry_text;
    public static final int message_send_button = R.id.message_send_button;
    public static final int message_templates_button = R.id.message_templates_button;
    public static final int message_priority_button = R.id.message_priority_button;
    public static final int message_attach_button = R.id.message_attach_button;
    /**
     * From here to the end the ids are sorted alphabetically rather than grouped. The
     * active_groups, inactive_groups, other_participants and conversation names each come as a
     * _container and _section pair, while primary_participants has only a container.
     */
    public static final int actions_divider = R.id.actions_divider;
    public static final int active_groups_container = R.id.active_groups_container;
    public static final int active_groups_section = R.id.active_groups_section;
    public static final int add_people_button = R.id.add_people_button;
    public static final int conversation_container = R.id.conversation_container;
    public static final int conversation_section = R.id.conversation_section;
    public static final int header_subtitle = R.id.header_subtitle;
    public static final int header_title = R.id.header_title;
    public static final int inactive_groups_container = R.id.inactive_groups_container;
    public static final int inactive_groups_section = R.id.inactive_groups_section;
    public static final int leave_button = R.id.leave_button;
    public static final int leave_spacer = R.id.leave_spacer;
    public static final int other_participants_container = R.id.other_participants_container;
    public static final int other_participants_section = R.id.other_participants_section;
    /**
     * The participant_ ids are one block, from participant_auto_forward_icon through
     * participant_name.
     */
    public static final int participant_auto_forward_icon = R.id.participant_auto_forward_icon;
    public static final int participant_availability = R.id.participant_availability;
    public static final int participant_directory_info = R.id.participant_directory_info;
    public static final int participant_draft_select = R.id.participant_draft_select;
    public static final int participant_initials = R.id.participant_initials;
    public static final int participant_last_read_time = R.id.participant_last_read_time;
    public static final int participant_member_list = R.id.participant_member_list;
    public static final int participant_name = R.id.participant_name;
    public static final int primary_participants_container = R.id.primary_participants_container;
    public static final int remove_button = R.id.remove_button;
}
