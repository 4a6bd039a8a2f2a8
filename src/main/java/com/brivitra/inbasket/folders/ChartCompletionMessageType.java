/*
 * Describes the Chart Completion folder for both Haiku and Rover, shown only when
 * IB_CHART_COMPLETION is present. It always loads summaries the E4C way and always uses the new
 * list loading. Because of that, ChartCompMessageListResponse parses the list and no legacy
 * response class is given. MessageType2.ChartCompletion holds one instance and forwards every
 * query to it.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.chartcompletion.ChartCompMessageListResponse;
import com.brivitra.inbasket.chartcompletion.ChartCompletionMessageListAdapter;
import com.brivitra.inbasket.chartcompletion.ChartCompletionMessageViewFragment;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.util.CapabilityProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChartCompletionMessageType extends AbstractMessageType {

    @Override
    public String getID() {
        // AbstractMessageType bases equals and hashCode on this value, and
        // MessageType2.getTypeByID finds the folder by it, so it must not clash with another
        // type's ID.
        return "380";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        // Each call builds a new mutable set, so a caller that changes it does not affect later
        // results.
        return new HashSet<>(Arrays.asList(AppType.Haiku, AppType.Rover));
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.IB_CHART_COMPLETION;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_chart_completion;
    }

    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities) {
        // E4C ranks below GenericReport, so MessageSummaryLoadingType asks this type for its
        // detail fragment and gets ChartCompletionMessageViewFragment.
        return MessageSummaryLoadingType.E4C;
    }

    @Override
    public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass() {
        // Null, which matches isUsingNewMessageListLoading returning true for every capability
        // set.
        return null;
    }

    @Override
    public Class<? extends LoadMessageList.Response> getMessageListResponseClass() {
        return ChartCompMessageListResponse.class;
    }

    @Override
    public Class<? extends BaseMessageFragment> getMessageViewFragmentClass() {
        return ChartCompletionMessageViewFragment.class;
    }

    @Override
    public Class<? extends MessageListAdapter> getMessageListAdapterClass() {
        return ChartCompletionMessageListAdapter.class;
    }

    @Override
    public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities) {
        return true;
    }
}
