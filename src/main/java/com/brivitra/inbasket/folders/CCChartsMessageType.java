/*
 * Defines the CC Charts folder as one shared report-style message type. Only the Haiku app lists
 * it, and only when the IB_CC_CHARTS_FOLDER capability is present. ReportMessageType supplies the
 * summary loading, the detail fragment and the loading mode, so this class adds only the ID, the
 * app set, the icon, and the list adapter and response classes.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.cccharts.CCChartsMessageListAdapter;
import com.brivitra.inbasket.cccharts.CCChartsMessageListResponse;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class CCChartsMessageType extends ReportMessageType {

    /**
     * This is the only instance, and MessageType2.CCCharts wraps it. The private constructor stops
     * other code from creating more.
     */
    public static final CCChartsMessageType INSTANCE = new CCChartsMessageType();

    private CCChartsMessageType() {
    }

    @Override
    public String getID() {
        // Equality, hashing and the allowed-ID list all use this ID, so it must stay unique among
        // the folder types.
        return "90";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        return SetsKt.setOf(AppType.Haiku);
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.IB_CC_CHARTS_FOLDER;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_cc_charts;
    }

    @Override
    public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass() {
        return CCChartsMessageListAdapter.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass() {
        return CCChartsMessageListResponse.class;
    }
}
