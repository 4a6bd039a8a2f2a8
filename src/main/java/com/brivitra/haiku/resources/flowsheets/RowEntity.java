/*
 * One flowsheet row's definition as a load sends it: its ids, kind of value, limits, unit, list
 * items and the rows its formula and cascades depend on. The static helpers answer questions the
 * screens ask of a row.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowEntity extends Entity
{
    /** Whether the row is in use. */
    public enum Status implements ValueHolder<Integer>
    {
        Active(0),
        Inactive(1);

        private final int _value;

        Status(int value)
        {
            _value = value;
        }

        @Override
        public Integer getValue()
        {
            return _value;
        }

        public static Status fromValue(int value)
        {
            return EnumUtils.findByValue(Status.class, value);
        }
    }

    public String rowId;
    public String floId;
    public String floDat;
    public String abbreviation;
    public String rowInfo;
    public String unit;
    public String customList;
    public Status status;
    public RowType rowType;
    public ValueType valueType;
    public boolean completedFlag;
    public boolean multiSelect;
    public boolean canCascade;
    public ArrayList<CascadingGroupEntity> cascadingGroups;
    public boolean isDuplicable;
    public boolean isVolumeRow;
    public boolean disallowDefaultValueUsageInCalculations;
    public int decimalPlaces;
    public String maxValue;
    public String minValue;
    public String maxValDiastolic;
    public String minValDiastolic;
    public String abnormalHigh;
    public String abnormalLow;
    public String abnormalHighDiastolic;
    public String abnormalLowDiastolic;
    public List<CustomListItemEntity> listItems;
    public List<FormulaDependencyRowEntity> formulaDependencyRows;
    public List<String> directAndIndirectDependencyRows;
    public HeightWeightOverridesEntity heightWeightOverrides;

    /** The list item whose root value is the given one, or null. */
    public static CustomListItemEntity getListItemFromRootValue(RowEntity row, String rootValue)
    {
        if (row == null || row.listItems == null)
            return null;
        for (CustomListItemEntity item : row.listItems)
            if (item.rootValue != null && item.rootValue.equals(rootValue))
                return item;
        return null;
    }

    /** The row's DAT: the part of its floDat before a "^" piece separator. */
    public static String getInpDAT(RowEntity row)
    {
        if (row == null || row.floDat == null)
            return "";
        int separator = row.floDat.indexOf('^');
        return separator < 0 ? row.floDat : row.floDat.substring(0, separator);
    }

    /** A read-only or calculated row takes no entry. */
    public static boolean isReadOnly(RowEntity row)
    {
        return row.rowType == RowType.ReadOnlyRow || row.rowType == RowType.CustomFormula;
    }

    /** A formula row whose inputs may be pended can file its pended result. */
    public static boolean canFilePendedCalculations(RowEntity row)
    {
        return row.rowType == RowType.CustomFormula && row.formulaDependencyRows != null && !row.formulaDependencyRows.isEmpty();
    }

    /** Image and formula rows hold no list a user picks from. */
    public static boolean excludeFromListItemOperations(RowEntity row)
    {
        return row.rowType == RowType.Image || row.rowType == RowType.CustomFormula;
    }

    /** The row's list items by root value, in list order. */
    public static HashMap<String, String> listItemNameMap(RowEntity row)
    {
        HashMap<String, String> map = new HashMap<>();
        if (row.listItems != null)
            for (CustomListItemEntity item : row.listItems)
                map.put(item.valueString, item.rootValue);
        return map;
    }
}
