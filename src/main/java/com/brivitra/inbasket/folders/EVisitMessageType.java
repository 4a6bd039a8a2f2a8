/*
 * Defines the E-Visit folder as a report-style singleton. Only the Haiku app lists it, and only
 * when IB_EVISIT_MESSAGE is present. Summary loading, the MessageDetailFragment detail view and
 * new list loading come from ReportMessageType. This class supplies the ID, the icon,
 * EVisitListAdapter and EVisitMessageListResponse.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.evisit.EVisitListAdapter;
import com.brivitra.inbasket.evisit.EVisitMessageListResponse;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class EVisitMessageType extends ReportMessageType {

    /**
     * MessageType2.EVisit wraps this instance, and the private constructor keeps it the only one.
     */
    public static final EVisitMessageType INSTANCE = new EVisitMessageType();

    private EVisitMessageType() {
    }

    @Override
    public String getID() {
        return "314";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        // Haiku only, so in Rover this folder never appears, whatever the capabilities.
        return SetsKt.setOf(AppType.Haiku);
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.IB_EVISIT_MESSAGE;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_evisit;
    }

    @Override
    public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass() {
        return EVisitListAdapter.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass() {
        return EVisitMessageListResponse.class;
    }
}
