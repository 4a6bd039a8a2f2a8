/*
 * Describes the patient reminders folder for Haiku and Rover, shown only with
 * IB_PATIENT_REMINDERS_FOLDER. It takes ReportMessageType's defaults. Unlike the other report
 * types here, it has a public constructor and no shared instance; MessageType2.PatientReminder
 * creates its own.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketDrawable;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.patientreminder.PatientReminderAdapter;
import com.brivitra.inbasket.patientreminder.PatientReminderMessageListResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PatientReminderMessageType extends ReportMessageType {

    @Override
    public String getID() {
        return "23";
    }

    @Override
    public Set<AppType> getSupportedApps() {
        // Each call builds a new mutable set.
        return new HashSet<>(Arrays.asList(AppType.Haiku, AppType.Rover));
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.IB_PATIENT_REMINDERS_FOLDER;
    }

    @Override
    public int getIconResourceID() {
        return InBasketDrawable.ic_folder_patient_reminder;
    }

    @Override
    public Class<? extends LoadMessageList.Response> getMessageListResponseClass() {
        // GenericReport loading lists through this class, since the inherited legacy response
        // class is null.
        return PatientReminderMessageListResponse.class;
    }

    @Override
    public Class<? extends MessageListAdapter> getMessageListAdapterClass() {
        return PatientReminderAdapter.class;
    }
}
