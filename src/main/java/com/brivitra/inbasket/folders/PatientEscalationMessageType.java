/*
 * Defines the patient escalation folder as a report-style singleton for Haiku and Rover, gated on
 * IB_PATIENT_ESCALATION. ReportMessageType gives it GenericReport summaries, MessageDetailFragment
 * and new list loading. This class adds the ID, the icon, PatientEscalationAdapter and
 * PatientEscalationMessageListResponse.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.inbasket.patientescalation.PatientEscalationAdapter;
import com.brivitra.inbasket.patientescalation.PatientEscalationMessageListResponse;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class PatientEscalationMessageType extends ReportMessageType {

    /**
     * MessageType2.PatientEscalation wraps this shared instance, and the private constructor keeps
     * it the only one.
     */
    public static final PatientEscalationMessageType INSTANCE = new PatientEscalationMessageType();

    private PatientEscalationMessageType() {
    }

    @Override
    public String getID() {
        return "645";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        return SetsKt.setOf(AppType.Haiku, AppType.Rover);
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        // MessageType2.allowType checks this capability and the running app together; the folder
        // is listed only when both pass.
        return HaikuCapability.IB_PATIENT_ESCALATION;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_patient_escalation;
    }

    @Override
    public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass() {
        return PatientEscalationAdapter.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass() {
        return PatientEscalationMessageListResponse.class;
    }
}
