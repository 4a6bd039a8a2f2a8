/*
 * View ids of the secure chat layouts.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class ViewIds {
    public static final int badge_count = R.id.badge_count;
    public static final int rename_input = R.id.rename_input;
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
}
