/*
 * One value of a row in a column as the flowsheet services send it (short keys), and the rules
 * the screens apply to an item entity: a new item for a row, setting its value, comment and
 * flags, its pended state, whether it is abnormal for its row and whether a cosign shows.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.resources.flowsheets.AbnormalFlag;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.CosignRequirement;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Item implements Serializable
{
    /**
     * These public fields carry an item in the services' short-key form: convertFromEntity fills
     * them from an ItemEntity and convertToEntity reads them back, so a field added here needs a
     * line in both methods. Enum-valued entity fields travel as their getValue() ints, and a null
     * enum in the entity leaves its int at the default 0.
     */
    public int AS;
    public int CR;
    public boolean DRT;
    public boolean ED;
    public boolean SIG;
    public boolean PND;
    public Date IR;
    public Date IT;
    public String A;
    public String CID;
    public String CT;
    public String C;
    public String CI;
    public String DID;
    public Date DI;
    public String DN;
    public String EL;
    public String FT;
    public String FD;
    public String FS;
    public String L;
    public String UR;
    public String UID;
    public String UT;
    public String V;
    public int ABN;
    public int CA;
    public RowDef RowDef;
    public List<String> AttachedNoteIDs;
    public List<CosignInformation> CD;
    public int PatientReportedStatus;
    public String MyChartUserID;
    public String MyChartUserName;
    public boolean IsReportedByProxy;
    public int PatientReportedSource;
    public boolean IFS;
    public List<String> WoundImageDCSIDs;

    /** A new, empty item of the row, created here and not yet filed. */
    public static ItemEntity createNewItemEntity(RowEntity row, EpicSettings settings)
    {
        ItemEntity item = new ItemEntity();
        item.key = row.rowId;
        item.floId = row.floId;
        item.floDat = row.floDat;
        item.rowDef = row;
        // The value starts as an empty string. The abnormal status starts as NotSet and the flag
        // as None, so isAbnormal skips both and judges the item by its row's limits once a value
        // is set.
        item.value = "";
        item.isCreatedOnClient = true;
        item.abnormalStatus = AbnormalStatus.NotSet;
        item.abnormal = AbnormalFlag.None;
        // Only the recorded-by user is set here. The taken instant, taken-by user and recorded
        // instant stay unset until setDefaultValuesUsingInstantTaken fills them.
        item.userRecordedId = settings.getUserID();
        item.userRecordedBy = settings.getUserName();
        return item;
    }

    /** Taken at the column's instant, recorded now by the user. */
    public static void setDefaultValuesUsingInstantTaken(ItemEntity item, Date instantTaken, EpicSettings settings)
    {
        item.instantTaken = instantTaken;
        // The recorded instant is the clock time of this call, while the taken instant comes from
        // the caller's column.
        item.instantRecorded = new Date();
        item.userTakenBy = settings.getUserID();
        item.userRecordedId = settings.getUserID();
        item.userRecordedBy = settings.getUserName();
    }

    public static void setValue(ItemEntity item, String value)
    {
        // A value or comment change marks the item both dirty and edited, whereas setIsSignificant
        // below marks it only dirty.
        item.value = value;
        item.isDirty = true;
        item.isEdited = true;
    }

    public static void setComment(ItemEntity item, String comment)
    {
        item.comment = comment;
        item.isDirty = true;
        item.isEdited = true;
    }

    public static void setIsSignificant(ItemEntity item, boolean isSignificant)
    {
        item.isSignificant = isSignificant;
        item.isDirty = true;
    }

    public static boolean wasPended(ItemEntity item)
    {
        // A null item counts as not pended.
        return item != null && item.wasPended;
    }

    public static void setPendedStatus(ItemEntity item, boolean pended)
    {
        // This changes only the pended flag and leaves isDirty as it was, unlike
        // setItemPendedStatus, which also marks the item dirty.
        item.wasPended = pended;
    }

    /** The item is pended and, once pended again, changed. */
    public static void setItemPendedStatus(ItemEntity item, boolean pended)
    {
        item.wasPended = pended;
        item.isDirty = true;
    }

    public static void attachNoteID(ItemEntity item, String noteID)
    {
        // Null note ids are ignored and the list is created on first use. An id already attached
        // is skipped, so attaching the same id twice leaves one entry.
        if (noteID == null)
            return;
        if (item.attachedNoteIDs == null)
            item.attachedNoteIDs = new ArrayList<>();
        if (!item.attachedNoteIDs.contains(noteID))
            item.attachedNoteIDs.add(noteID);
    }

    /**
     * Abnormal by its status once worked out, else by the server's flag, else by the row's
     * abnormal limits (a list row: by its choices).
     */
    public static boolean isAbnormal(ItemEntity item, RowEntity row)
    {
        if (item == null)
            return false;
        // A worked-out status decides on its own, even when it is not Abnormal: such an item
        // returns false here without looking at the server flag or the row limits.
        if (item.abnormalStatus != null && item.abnormalStatus != AbnormalStatus.NotSet)
            return item.abnormalStatus == AbnormalStatus.Abnormal;
        if (item.abnormal != null && item.abnormal != AbnormalFlag.None)
            return true;
        // Without a row or a non-empty value there is nothing to compare, so the item is not
        // abnormal.
        if (row == null || item.value == null || item.value.isEmpty())
            return false;
        if (row.listItems != null && !row.listItems.isEmpty())
        {
            // A list value is split on ";" and each part is looked up among the row's choices. Any
            // abnormal choice makes the whole item abnormal, and a part with no matching choice is
            // ignored.
            for (String part : item.value.split(";"))
            {
                com.brivitra.haiku.resources.flowsheets.CustomListItemEntity choice = RowEntity.getListItemFromRootValue(row, part);
                if (choice != null && choice.abnormal)
                    return true;
            }
            return false;
        }
        // The first part is checked against abnormalLow/abnormalHigh and the second against the
        // diastolic limits. Example: with abnormalHigh "140" and abnormalHighDiastolic "90",
        // "120/95" gives 120 (within) and 95 > 90, so the item is abnormal. A value of just "/"
        // splits into zero parts and is not abnormal.
        String[] parts = item.value.split("/");
        return (parts.length > 0 && outside(parts[0], row.abnormalLow, row.abnormalHigh))
                || (parts.length > 1 && outside(parts[1], row.abnormalLowDiastolic, row.abnormalHighDiastolic));
    }

    private static boolean outside(String value, String low, String high)
    {
        try
        {
            // Trimming lets parts with spaces around the slash, such as "120 / 80", still parse.
            double number = Double.parseDouble(value.trim());
            // Both comparisons are strict, so a value equal to a limit is not outside it. A null
            // or empty limit is skipped.
            return (low != null && !low.isEmpty() && number < Double.parseDouble(low))
                    || (high != null && !high.isEmpty() && number > Double.parseDouble(high));
        }
        catch (NumberFormatException e)
        {
            // A non-numeric value, or a non-numeric limit, ends the whole check as not outside. In
            // that case the other limit is not applied either, even if it would have matched.
            return false;
        }
    }

    /** A cosign shows for a value that needs one and has no cosigner yet. */
    public static boolean shouldShowCosignRequirement(ItemEntity item)
    {
        // Any requirement other than Required never shows. A null or empty cosignData list both
        // count as having no cosigner.
        return item.cosignRequirement == CosignRequirement.Required && (item.cosignData == null || item.cosignData.isEmpty());
    }

    /** The item as a save sends it. */
    public static Item convertFromEntity(ItemEntity entity)
    {
        Item item = new Item();
        if (entity.abnormalStatus != null)
            item.AS = entity.abnormalStatus.getValue();
        if (entity.cosignRequirement != null)
            item.CR = entity.cosignRequirement.getValue();
        item.DRT = entity.isDirty;
        item.ED = entity.isEdited;
        item.SIG = entity.isSignificant;
        item.PND = entity.wasPended;
        item.IR = entity.instantRecorded;
        item.IT = entity.instantTaken;
        // Acceptance is sent as "1" or "0". convertToEntity treats only "1" as accepted, so a null
        // A reads back as not accepted.
        item.A = entity.accepted ? "1" : "0";
        item.CID = entity.ccaID;
        item.CT = entity.ccaType;
        item.C = entity.comment;
        item.CI = entity.cosignInfo;
        item.DID = entity.deviceId;
        item.DI = entity.deviceInstant;
        item.DN = entity.deviceName;
        item.EL = entity.editedLine;
        item.FT = entity.floDat;
        item.FD = entity.floId;
        item.FS = entity.fsdId;
        item.L = entity.line;
        item.UR = entity.userRecordedBy;
        item.UID = entity.userRecordedId;
        item.UT = entity.userTakenBy;
        item.V = entity.value;
        if (entity.abnormal != null)
            item.ABN = entity.abnormal.getValue();
        if (entity.ccaAction != null)
            item.CA = entity.ccaAction.getValue();
        item.RowDef = com.brivitra.clinical.model.flowsheets.RowDef.convertFromEntity(entity.rowDef);
        // The attached note ids are the same list object as the entity's, not a copy. The cosign
        // data below is instead rebuilt as new CosignInformation objects.
        item.AttachedNoteIDs = entity.attachedNoteIDs;
        if (entity.cosignData != null)
        {
            item.CD = new ArrayList<>();
            for (com.brivitra.haiku.resources.flowsheets.CosignInformationEntity cosign : entity.cosignData)
            {
                CosignInformation information = new CosignInformation();
                information.CI = cosign.cosignInstant;
                information.CU = cosign.cosignUser;
                item.CD.add(information);
            }
        }
        if (entity.patientReportedStatus != null)
            item.PatientReportedStatus = entity.patientReportedStatus.getValue();
        item.MyChartUserID = entity.myChartUserID;
        item.MyChartUserName = entity.myChartUserName;
        item.IsReportedByProxy = entity.isReportedByProxy;
        if (entity.patientReportedSource != null)
            item.PatientReportedSource = entity.patientReportedSource.getValue();
        item.IFS = entity.isFromSpeech;
        item.WoundImageDCSIDs = entity.dcsIDs;
        return item;
    }

    /** The item entity of a loaded item of the row. */
    public ItemEntity convertToEntity(String key)
    {
        ItemEntity entity = new ItemEntity();
        entity.key = key;
        // Each stored int goes back through fromValue, including a 0 that was left in place
        // because the entity's enum was null.
        entity.abnormalStatus = com.brivitra.haiku.resources.flowsheets.AbnormalStatus.fromValue(AS);
        entity.cosignRequirement = com.brivitra.haiku.resources.flowsheets.CosignRequirement.fromValue(CR);
        entity.isDirty = DRT;
        entity.isEdited = ED;
        entity.isSignificant = SIG;
        entity.wasPended = PND;
        entity.instantRecorded = IR;
        entity.instantTaken = IT;
        entity.accepted = "1".equals(A);
        entity.ccaID = CID;
        entity.ccaType = CT;
        entity.comment = C;
        entity.cosignInfo = CI;
        entity.deviceId = DID;
        entity.deviceInstant = DI;
        entity.deviceName = DN;
        entity.editedLine = EL;
        entity.floDat = FT;
        entity.floId = FD;
        entity.fsdId = FS;
        entity.line = L;
        entity.userRecordedBy = UR;
        entity.userRecordedId = UID;
        entity.userTakenBy = UT;
        entity.value = V;
        entity.abnormal = com.brivitra.haiku.resources.flowsheets.AbnormalFlag.fromValue(ABN);
        entity.ccaAction = com.brivitra.haiku.resources.flowsheets.Action.fromValue(CA);
        // The row definition is rebuilt with the item's own key, and only when one was sent.
        // Otherwise rowDef stays null.
        entity.rowDef = RowDef == null ? null : RowDef.convertToRowEntity(key);
        entity.attachedNoteIDs = AttachedNoteIDs;
        if (CD != null)
        {
            // The cosign list is created only when CD is non-null, so a null list stays null and
            // an empty one stays empty. shouldShowCosignRequirement treats both the same way.
            entity.cosignData = new ArrayList<>();
            for (CosignInformation information : CD)
            {
                com.brivitra.haiku.resources.flowsheets.CosignInformationEntity cosign = new com.brivitra.haiku.resources.flowsheets.CosignInformationEntity();
                cosign.cosignInstant = information.CI;
                cosign.cosignUser = information.CU;
                entity.cosignData.add(cosign);
            }
        }
        entity.patientReportedStatus = com.brivitra.haiku.resources.flowsheets.PatientReportedStatus.fromValue(PatientReportedStatus);
        entity.myChartUserID = MyChartUserID;
        entity.myChartUserName = MyChartUserName;
        entity.isReportedByProxy = IsReportedByProxy;
        entity.patientReportedSource = com.brivitra.haiku.resources.flowsheets.PatientReportedSource.fromValue(PatientReportedSource);
        entity.isFromSpeech = IFS;
        entity.dcsIDs = WoundImageDCSIDs;
        return entity;
    }
}
