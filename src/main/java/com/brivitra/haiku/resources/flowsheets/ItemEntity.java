/*
 * One value of a flowsheet row in one column: the value and comment, who took and recorded it
 * and when, its flags (abnormal, pended, edited, significant), its cosign data, and the device,
 * speech, patient-reported and wound-image sources it may come from.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemEntity extends Entity
{
    public String key;
    public String value;
    public String comment;
    public Date instantTaken;
    public Date instantRecorded;
    public String userRecordedBy;
    public String userRecordedId;
    public String userTakenBy;
    public String floId;
    public String floDat;
    public String fsdId;
    public String line;
    public String editedLine;
    public String ccaID;
    public String ccaType;
    public Action ccaAction;
    public String cosignInfo;
    public CosignRequirement cosignRequirement;
    public List<CosignInformationEntity> cosignData;
    public AbnormalStatus abnormalStatus;
    public AbnormalFlag abnormal;
    public boolean isDirty;
    public boolean isEdited;
    public boolean isSignificant;
    public boolean wasPended;
    public boolean accepted;
    public boolean isCalculating;
    public boolean isCreatedOnClient;
    public boolean isFromSpeech;
    public String deviceId;
    public Date deviceInstant;
    public String deviceName;
    public PatientReportedStatus patientReportedStatus;
    public PatientReportedSource patientReportedSource;
    public String myChartUserID;
    public String myChartUserName;
    public boolean isReportedByProxy;
    public List<String> attachedNoteIDs;
    public List<String> dcsIDs;
    public RowEntity rowDef;

    /** The item whose key is the row id, or null. */
    public static ItemEntity itemWithRowID(List<ItemEntity> items, String rowID)
    {
        if (items == null)
            return null;
        for (ItemEntity item : items)
            if (item.key != null && item.key.equals(rowID))
                return item;
        return null;
    }

    /** Whether the item's wound image ids are the given ones (none and empty are equal). */
    public static boolean areItemDCSIDsEqual(ItemEntity item, List<String> dcsIDs)
    {
        List<String> own = item == null || item.dcsIDs == null ? new ArrayList<String>() : item.dcsIDs;
        List<String> other = dcsIDs == null ? new ArrayList<String>() : dcsIDs;
        return own.equals(other);
    }
}
