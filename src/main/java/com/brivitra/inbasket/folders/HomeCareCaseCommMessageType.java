/*
 * Defines the home care case communication folder as a report-style singleton for Haiku and Rover,
 * gated on IB_HOME_CARE_CASE_COMM. It has its own ID and icon. For both list parsing and display,
 * however, it uses the same response and adapter classes as the CC Charts folder.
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

public final class HomeCareCaseCommMessageType extends ReportMessageType {

    /**
     * MessageType2.HomeCareCaseComm wraps this instance, and the private constructor keeps it the
     * only one.
     */
    public static final HomeCareCaseCommMessageType INSTANCE = new HomeCareCaseCommMessageType();

    private HomeCareCaseCommMessageType() {
    }

    @Override
    public String getID() {
        return "340";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        return SetsKt.setOf(AppType.Haiku, AppType.Rover);
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.IB_HOME_CARE_CASE_COMM;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_home_care;
    }

    @Override
    public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass() {
        // The adapter and response class are shared with CCChartsMessageType, so a change to
        // either affects both folders.
        return CCChartsMessageListAdapter.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass() {
        return CCChartsMessageListResponse.class;
    }
}
