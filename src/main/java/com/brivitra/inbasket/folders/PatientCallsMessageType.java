/*
 * Describes the Patient Calls folder for Haiku and Rover, shown only with INBASKET_PATIENT_CALLS.
 * Unlike most types, its summary-loading mode has three levels chosen by capability. It also
 * replaces the default host fragment with PatientCallsInBasketSettings. New list loading follows
 * the same capability that gates the folder.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.InBasketHostFragment;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.patientcalls.PatientCallFragment;
import com.brivitra.inbasket.patientcalls.PatientCallsInBasketSettings;
import com.brivitra.inbasket.patientcalls.PatientCallsListAdapter;
import com.brivitra.inbasket.patientcalls.PatientCallsMessageListResponse;
import com.brivitra.util.CapabilityProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PatientCallsMessageType extends AbstractMessageType {

    @Override
    public Set<AppType> getSupportedApps() {
        // Each call builds a new mutable set.
        return new HashSet<>(Arrays.asList(AppType.Haiku, AppType.Rover));
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.INBASKET_PATIENT_CALLS;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_patient_calls;
    }

    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities) {
        // IB_REPORTS is checked first, so it wins. With both capabilities the result is
        // GenericReport and detail opens in MessageDetailFragment. With only
        // INBASKET_PATIENT_CALLS it is E4C, so PatientCallFragment is used. With neither it is
        // Legacy.
        if (capabilities.hasCapability(HaikuCapability.IB_REPORTS)) {
            return MessageSummaryLoadingType.GenericReport;
        } else if (capabilities.hasCapability(HaikuCapability.INBASKET_PATIENT_CALLS)) {
            return MessageSummaryLoadingType.E4C;
        } else {
            return MessageSummaryLoadingType.Legacy;
        }
    }

    @Override
    public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass() {
        return null;
    }

    @Override
    public Class<? extends LoadMessageList.Response> getMessageListResponseClass() {
        return PatientCallsMessageListResponse.class;
    }

    @Override
    public Class<? extends BaseMessageFragment> getMessageViewFragmentClass() {
        return PatientCallFragment.class;
    }

    @Override
    public Class<? extends MessageListAdapter> getMessageListAdapterClass() {
        return PatientCallsListAdapter.class;
    }

    @Override
    public Class<? extends InBasketHostFragment> getMessageHostFragmentClass() {
        // Overrides the InBasketHostFragment default from AbstractMessageType, and
        // MessageType2.PatientCalls forwards this value.
        return PatientCallsInBasketSettings.class;
    }

    @Override
    public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities) {
        // True exactly when the capability that gates the folder is present.
        return capabilities.hasCapability(HaikuCapability.INBASKET_PATIENT_CALLS);
    }

    @Override
    public String getID() {
        // Must stay unique, since getTypeByID returns the first constant with a matching ID.
        return "7";
    }
}
