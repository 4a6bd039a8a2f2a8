/*
 * Layouts of the secure chat screens.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

/**
 * Each field holds the id of the layout resource with exactly the same name. Renaming a layout
 * file means changing the R reference here too.
 */
public final class LayoutIds {
    public static final int badge_view = R.layout.badge_view;
    public static final int rename_conversation_dialog = R.layout.rename_conversation_dialog;
    /**
     * Some names are camelCase and others snake_case. The field names follow the resource names as
     * they are, so do not normalise them.
     */
    public static final int conversationListFragment = R.layout.conversationListFragment;
    public static final int conversationListHeader = R.layout.conversationListHeader;
    public static final int listFooter = R.layout.listFooter;
    public static final int conversationListItem = R.layout.conversationListItem;
    public static final int message_item = R.layout.message_item;
    public static final int message_send_view = R.layout.message_send_view;
    public static final int conversation_details_fragment = R.layout.conversation_details_fragment;
    public static final int participant_header_row = R.layout.participant_header_row;
    public static final int participant_list_cell = R.layout.participant_list_cell;
}
