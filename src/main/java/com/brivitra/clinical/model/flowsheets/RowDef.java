/*
 * One row's definition as the flowsheet services send it (short keys), converted to and from the
 * row entity, and the list lookups speech entry makes on a row.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.FormulaDependencyRowEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.flowsheets.SimpleFSImageID;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Definitions are built by convertFromEntity or read from a reply. The row id is kept outside the
 * public short-key fields and is set separately, so it does not travel with them.
 */
public class RowDef implements Serializable
{
    /**
     * S, RT and VT hold the numbers of the entity's status, row type and value type. When the
     * entity's enum is null, convertFromEntity leaves the field at 0, and convertToRowEntity later
     * turns that 0 back through fromValue.
     */
    public int S;
    public int RT;
    public int VT;
    public boolean CF;
    public boolean MS;
    public int DP;
    public String A;
    public String AH;
    public String AHD;
    public String AL;
    public String ALD;
    public String CL;
    public String FT;
    public String FI;
    public String MAD;
    public String MA;
    public String MID;
    public String MI;
    public String RI;
    public String U;
    public boolean VOL;
    public List<CustomListItem> LI;
    /** The row's cascading groups (what a value triggers: rows to add, or the row a simple template jumps to). */
    public ArrayList<CascadingGroupEntity> CG;
    /**
     * Maps each formula dependency row id to 1 when that row has a default value, or 0 when it
     * does not. convertToRowEntity treats only 1 as true, so a null or any other number means no
     * default.
     */
    public Map<String, Integer> FDR;
    /** The row's id: the key the reply sends the definition under (not sent itself). */
    private transient String rowId;

    public String getRowId()
    {
        return rowId;
    }

    /**
     * The field is transient, so Java serialization drops it. After a definition is restored, this
     * must be called again with the key the reply used.
     */
    public void setRowId(String rowId)
    {
        this.rowId = rowId;
    }

    /**
     * A null entity gives null. Scalar fields are copied as they are, while the lists and the
     * dependency map are rebuilt, so the definition does not hold the entity's own lists.
     */
    public static RowDef convertFromEntity(RowEntity entity)
    {
        if (entity == null)
            return null;
        RowDef def = new RowDef();
        if (entity.status != null)
            def.S = entity.status.getValue();
        if (entity.rowType != null)
            def.RT = entity.rowType.getValue();
        if (entity.valueType != null)
            def.VT = entity.valueType.getValue();
        def.CF = entity.completedFlag;
        def.MS = entity.multiSelect;
        def.DP = entity.decimalPlaces;
        def.A = entity.abbreviation;
        def.AH = entity.abnormalHigh;
        def.AHD = entity.abnormalHighDiastolic;
        def.AL = entity.abnormalLow;
        def.ALD = entity.abnormalLowDiastolic;
        def.CL = entity.customList;
        def.FT = entity.floDat;
        def.FI = entity.floId;
        def.MAD = entity.maxValDiastolic;
        def.MA = entity.maxValue;
        def.MID = entity.minValDiastolic;
        def.MI = entity.minValue;
        def.RI = entity.rowInfo;
        def.U = entity.unit;
        def.VOL = entity.isVolumeRow;
        if (entity.cascadingGroups != null)
            def.CG = new ArrayList<>(entity.cascadingGroups);
        if (entity.listItems != null)
        {
            def.LI = new ArrayList<>();
            for (CustomListItemEntity listEntity : entity.listItems)
            {
                CustomListItem listItem = new CustomListItem();
                listItem.Abnormal = listEntity.abnormal;
                listItem.PickerDisplayName = listEntity.pickerDisplayName;
                listItem.RootValue = listEntity.rootValue;
                listItem.RowDisplayName = listEntity.rowDisplayName;
                listItem.ValueString = listEntity.valueString;
                if (listEntity.imageID != null)
                    listItem.ImageID = listEntity.imageID.getValue();
                def.LI.add(listItem);
            }
        }
        if (entity.formulaDependencyRows != null)
        {
            def.FDR = new HashMap<>();
            for (FormulaDependencyRowEntity row : entity.formulaDependencyRows)
                def.FDR.put(row.rowID, row.hasDefaultValue ? 1 : 0);
        }
        return def;
    }

    /** The row entity of this definition, for the row id. */
    public RowEntity convertToRowEntity(String rowID)
    {
        // The id comes from the caller rather than from rowId, so the caller decides which key the
        // entity is filed under.
        RowEntity entity = new RowEntity();
        entity.rowId = rowID;
        entity.status = RowEntity.Status.fromValue(S);
        entity.rowType = RowType.fromValue(RT);
        entity.valueType = ValueType.fromValue(VT);
        entity.completedFlag = CF;
        entity.multiSelect = MS;
        entity.decimalPlaces = DP;
        entity.abbreviation = A;
        entity.abnormalHigh = AH;
        entity.abnormalHighDiastolic = AHD;
        entity.abnormalLow = AL;
        entity.abnormalLowDiastolic = ALD;
        entity.customList = CL;
        entity.floDat = FT;
        entity.floId = FI;
        entity.maxValDiastolic = MAD;
        entity.maxValue = MA;
        entity.minValDiastolic = MID;
        entity.minValue = MI;
        entity.rowInfo = RI;
        entity.unit = U;
        entity.isVolumeRow = VOL;
        // This is the same list object, not a copy, so the entity and the definition share it.
        entity.cascadingGroups = CG;
        // Cascading is offered only when there is at least one group. A null or empty CG turns it
        // off.
        entity.canCascade = CG != null && !CG.isEmpty();
        if (LI != null)
        {
            entity.listItems = new ArrayList<>();
            for (CustomListItem listItem : LI)
            {
                CustomListItemEntity listEntity = new CustomListItemEntity();
                listEntity.abnormal = listItem.Abnormal;
                listEntity.pickerDisplayName = listItem.PickerDisplayName;
                listEntity.rootValue = listItem.RootValue;
                listEntity.rowDisplayName = listItem.RowDisplayName;
                listEntity.valueString = listItem.ValueString;
                listEntity.imageID = SimpleFSImageID.fromValue(listItem.ImageID);
                entity.listItems.add(listEntity);
            }
        }
        if (FDR != null)
        {
            entity.formulaDependencyRows = new ArrayList<>();
            // HashMap does not keep order, so the dependency rows may come back in a different
            // order than convertFromEntity read them.
            for (Map.Entry<String, Integer> dependency : FDR.entrySet())
            {
                FormulaDependencyRowEntity row = new FormulaDependencyRowEntity();
                row.rowID = dependency.getKey();
                row.hasDefaultValue = dependency.getValue() != null && dependency.getValue() == 1;
                entity.formulaDependencyRows.add(row);
            }
        }
        return entity;
    }

    /** The row ids of the patient height and weight rows among the rows. */
    public static ArrayList<String> getPatientHeightAndWeightFloIDs(ArrayList<RowEntity> rows)
    {
        ArrayList<String> ids = new ArrayList<>();
        // The rows list must not be null. Every matching row is added even if its floId is null,
        // and the result keeps the rows' order.
        for (RowEntity row : rows)
            if (row.valueType == ValueType.PatientHeight || row.valueType == ValueType.PatientWeight)
                ids.add(row.floId);
        return ids;
    }

    /** The list choice shown (in the row or the picker) under the name, ignoring case, or null. */
    public static CustomListItemEntity getListItemFromDisplayName(RowEntity row, String displayName)
    {
        // A null list or a null name gives null, not an error.
        if (row.listItems == null || displayName == null)
            return null;
        // The first item in list order wins. Each item is matched on its row name or its picker
        // name, so with items (X: "Left", Y: picker "left"), the name "LEFT" returns X.
        for (CustomListItemEntity item : row.listItems)
            if (displayName.equalsIgnoreCase(item.rowDisplayName) || displayName.equalsIgnoreCase(item.pickerDisplayName))
                return item;
        return null;
    }

    /** The list choices whose value string holds the text, ignoring case. */
    public static ArrayList<CustomListItemEntity> getListItemsFromValueString(RowEntity row, String text)
    {
        ArrayList<CustomListItemEntity> items = new ArrayList<>();
        if (row.listItems == null || text == null)
            return items;
        // This is a substring match after lower-casing both sides, so an empty text matches every
        // item that has a value string. For example, "ab" matches "Cab" and "ABC".
        for (CustomListItemEntity item : row.listItems)
            if (item.valueString != null && item.valueString.toLowerCase().contains(text.toLowerCase()))
                items.add(item);
        return items;
    }
}
