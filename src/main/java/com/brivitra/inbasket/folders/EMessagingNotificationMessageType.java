/*
 * Defines the eMessaging notification folder as a report-style singleton. Only the Rover app lists
 * it, and only when ROVER_IB_EMESSAGING_NOTIFICATION is present. ReportMessageType supplies
 * GenericReport summaries, MessageDetailFragment and new list loading. This class adds the ID, the
 * icon, EMessagingListAdapter and its response class.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.emessaging.EMessagingListAdapter;
import com.brivitra.inbasket.emessaging.EMessagingNotificationMessageListResponse;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class EMessagingNotificationMessageType extends ReportMessageType {

    /**
     * MessageType2.EMessagingNotification holds this shared instance. Equality goes by ID, so
     * comparing types does not depend on it being the same object.
     */
    public static final EMessagingNotificationMessageType INSTANCE = new EMessagingNotificationMessageType();

    private EMessagingNotificationMessageType() {
    }

    @Override
    public String getID() {
        return "760";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        // Rover only, so MessageType2.allowType drops this folder in Haiku even when the
        // capability is present.
        return SetsKt.setOf(AppType.Rover);
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.ROVER_IB_EMESSAGING_NOTIFICATION;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_emessaging;
    }

    @Override
    public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass() {
        return EMessagingListAdapter.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass() {
        return EMessagingNotificationMessageListResponse.class;
    }
}
