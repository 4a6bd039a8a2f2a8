/*
 * Describes the Cosign Clinic Orders folder, which only the Haiku app lists. It does not override
 * getCapabilityToEnableFolder, so the inherited null means no capability gates it. Its list always
 * uses the legacy path: new loading is off, the legacy response class is set and the new one is
 * null. Summary loading, by contrast, switches between E4C and Legacy on one capability.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.cosign.CosignClinicOrdersLegacyMessageListResponse;
import com.brivitra.inbasket.cosign.CosignDetailFragment;
import com.brivitra.inbasket.cosign.CosignListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.util.CapabilityProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CosignClinicOrdersMessageType extends AbstractMessageType {

    @Override
    public Set<AppType> getSupportedApps() {
        // A mutable one-element set, built fresh on each call.
        return new HashSet<>(Collections.singletonList(AppType.Haiku));
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_cosign;
    }

    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilityProvider) {
        // With IB_ACTIVITY_COMMAND_EXECUTION_2018 the result is E4C, otherwise Legacy. Neither
        // reaches GenericReport, so MessageSummaryLoadingType always falls back to
        // CosignDetailFragment for the detail view.
        return capabilityProvider.hasCapability(HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018)
                ? MessageSummaryLoadingType.E4C
                : MessageSummaryLoadingType.Legacy;
    }

    @Override
    public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass() {
        return CosignClinicOrdersLegacyMessageListResponse.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response> getMessageListResponseClass() {
        // Null, which matches the legacy-only list loading this type declares below.
        return null;
    }

    @Override
    public Class<? extends BaseMessageFragment> getMessageViewFragmentClass() {
        return CosignDetailFragment.class;
    }

    @Override
    public Class<? extends MessageListAdapter> getMessageListAdapterClass() {
        return CosignListAdapter.class;
    }

    @Override
    public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities) {
        // False whatever the capabilities, so MessageType2 forwards false for this folder and the
        // legacy response class above is the one that applies.
        return false;
    }

    @Override
    public String getID() {
        return "386";
    }
}
