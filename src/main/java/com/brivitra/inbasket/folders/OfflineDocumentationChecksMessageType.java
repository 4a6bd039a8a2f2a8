/*
 * Describes the offline documentation checks folder for Haiku and Rover, gated on
 * IB_ACTIVITY_COMMAND_EXECUTION_2018. It always loads summaries the E4C way and loads its list
 * through the new path with OfflineDocCheckMessageListResponse. E4C ranks below GenericReport, so
 * detail views open in OfflineDocCheckDetailFragment.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.offlinedocumentationchecks.OfflineDocCheckDetailFragment;
import com.brivitra.inbasket.offlinedocumentationchecks.OfflineDocCheckListAdapter;
import com.brivitra.inbasket.offlinedocumentationchecks.OfflineDocCheckMessageListResponse;
import com.brivitra.util.CapabilityProvider;

import java.util.EnumSet;
import java.util.Set;

public class OfflineDocumentationChecksMessageType extends AbstractMessageType {

    @Override
    public String getID() {
        return "264";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        // Returns a new EnumSet on each call.
        return EnumSet.of(AppType.Haiku, AppType.Rover);
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        // This is the same capability that moves CosignClinicOrdersMessageType to E4C summaries.
        // Without it this folder is hidden and cosign summaries fall back to Legacy.
        return HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_offline_doc_check;
    }

    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities) {
        return MessageSummaryLoadingType.E4C;
    }

    @Override
    public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass() {
        // Null, which matches isUsingNewMessageListLoading always returning true here.
        return null;
    }

    @Override
    public Class<? extends LoadMessageList.Response> getMessageListResponseClass() {
        return OfflineDocCheckMessageListResponse.class;
    }

    @Override
    public Class<? extends BaseMessageFragment> getMessageViewFragmentClass() {
        return OfflineDocCheckDetailFragment.class;
    }

    @Override
    public Class<? extends MessageListAdapter> getMessageListAdapterClass() {
        return OfflineDocCheckListAdapter.class;
    }

    @Override
    public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities) {
        // True for every capability set, so the response class above is the one that applies.
        return true;
    }
}
