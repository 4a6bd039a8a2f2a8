/*
 * Checks flowsheet model rules without an Android runtime: loading a flowsheet reply into an
 * entity, converting a mini flowsheet reply, and deciding whether a value is abnormal. It also
 * covers keeping a session's columns and per-column row overrides, and choosing device data time
 * intervals. Replies are built by hand from RowDef, Item and Column objects, mostly through the
 * rowDef helper. Each test then drives the conversion or rule directly and checks the resulting
 * entities. Dates are small epoch offsets: 3,600,000 ms and 7,200,000 ms, one and two hours after
 * the epoch.
 */
package com.brivitra.clinical.model.flowsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.model.flowsheets.datavalidate.TimeIntervals;
import com.brivitra.clinical.model.flowsheets.services.LoadMiniFlowsheets;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.LoadContext;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;
import com.brivitra.haiku.resources.flowsheets.facade.LoadFlowsheetsContinuation;
import com.brivitra.haiku.resources.flowsheets.facade.LoadFlowsheetsResponse;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

/** The flowsheet rules the load, entry and device-data screens rest on. */
public class FlowsheetsModelTest {

    /**
     * Builds a row definition from a value type and two limits. Its A is "row" followed by the
     * type, e.g. "row1" for type 1, which the load test reads back as the abbreviation.
     */
    private static RowDef rowDef(int valueType, String abnormalLow, String abnormalHigh) {
        RowDef row = new RowDef();
        row.VT = valueType;
        row.A = "row" + valueType;
        row.AL = abnormalLow;
        row.AH = abnormalHigh;
        return row;
    }

    @Test
    public void loadKeepsRowOrderAndGivesEachItemItsRow() {
        LoadFlowsheetsResponse response = new LoadFlowsheetsResponse();
        // A LinkedHashMap keeps insertion order, row 8 before row 5, and the loaded template must
        // keep that order rather than sort it.
        response.Rows = new LinkedHashMap<>();
        response.Rows.put("8", rowDef(9, null, null));
        // Row 5 is type 1 with limits 60 and 100, so the pulse of 120 below is above the high
        // limit.
        response.Rows.put("5", rowDef(1, "60", "100"));
        Item pulse = new Item();
        pulse.V = "120";
        Column column = new Column();
        column.D = new Date(3_600_000L);
        column.PD = "E1";
        column.FI = Collections.singletonMap("5", pulse);
        // The single column is keyed "3600-E1" and holds the pulse under row 5.
        response.Columns = Collections.singletonMap("3600-E1", column);

        Date instant = new Date(7_200_000L);
        FlowsheetsIdentifier identifier = new FlowsheetsIdentifier("Z1", "E1", null, null, "D1", "T1",
                null, false, LoadContext.Template, false);
        // Applying the continuation to the reply yields the entity, stamped with the instant that
        // was given to the continuation.
        FlowsheetsEntity entity = new LoadFlowsheetsContinuation(identifier, instant).apply(response);

        assertEquals(Arrays.asList("8", "5"), entity.template.rowIDs);
        // assertSame: the entity holds the same Date object, not a copy.
        assertSame(instant, entity.loadInstant);
        ColumnEntity loaded = entity.columns.get(0);
        assertEquals("3600-E1", loaded.columnKey);
        assertTrue(loaded.isLoaded);
        // itemWithRowID finds the column's item by row ID. The item carries its row's definition,
        // whose abbreviation comes from A.
        ItemEntity item = ColumnEntity.itemWithRowID(loaded, "5");
        assertEquals("row1", item.rowDef.abbreviation);
        // 120 is above the high limit of 100, so the item is abnormal.
        assertTrue(Item.isAbnormal(item, item.rowDef));
    }

    @Test
    public void miniFlowsheetRowsKnowTheirIdsAndAReplyWithoutGroupsGivesNone() {
        LoadMiniFlowsheets.MiniFlowsheet reply = new LoadMiniFlowsheets.MiniFlowsheet();
        reply.RowData = new LinkedHashMap<>();
        RowData pulse = new RowData();
        pulse.Def = rowDef(1, "60", "100");
        reply.RowData.put("5", pulse);
        Item value = new Item();
        value.V = "120";
        Column column = new Column();
        column.FI = Collections.singletonMap("5", value);
        reply.Columns = Collections.singletonMap("3600-E1", column);

        // The row definition gets its ID from its key in RowData.
        assertEquals("5", reply.getRowData().get("5").getRowDef().getRowId());
        MiniFsEntity.MiniFlowsheetEntity entity = reply.convertToEntity();
        assertEquals("5", entity.rowData.get(0).rowEntity.rowId);
        // The item in the column and the converted row data share one RowEntity object.
        assertSame(entity.rowData.get(0).rowEntity, ColumnEntity.itemWithRowID(entity.columns.get(0), "5").rowDef);
        // A reply without groups gives null groups, not an empty list.
        assertNull(entity.groups);
    }

    @Test
    public void abnormalByLimitsOrByListChoice() {
        // A type 9 row with limits 90 and 140, plus a diastolic high of 90. "120/95" is abnormal
        // because 95 exceeds 90, while "120/80" is within every limit.
        RowEntity bloodPressure = rowDef(9, "90", "140").convertToRowEntity("8");
        bloodPressure.abnormalHighDiastolic = "90";
        ItemEntity item = new ItemEntity();
        item.value = "120/95";
        assertTrue(Item.isAbnormal(item, bloodPressure));
        item.value = "120/80";
        assertFalse(Item.isAbnormal(item, bloodPressure));

        // A type 3 row whose second list choice, root value 2, is flagged abnormal. The value
        // "1;2", holding both choices, is abnormal; "1" alone is not.
        RowEntity list = rowDef(3, null, null).convertToRowEntity("20");
        CustomListItemEntity calm = new CustomListItemEntity();
        calm.rootValue = "1";
        CustomListItemEntity agitated = new CustomListItemEntity();
        agitated.rootValue = "2";
        agitated.abnormal = true;
        list.listItems = Arrays.asList(calm, agitated);
        item.value = "1;2";
        assertTrue(Item.isAbnormal(item, list));
        item.value = "1";
        assertFalse(Item.isAbnormal(item, list));
    }

    @Test
    public void aBloodPressureTypedUpToItsSlashIsNotAbnormal() {
        RowEntity bloodPressure = rowDef(9, "90", "140").convertToRowEntity("8");
        ItemEntity item = new ItemEntity();
        // Only the slash has been typed, with no numbers on either side, and this counts as not
        // abnormal.
        item.value = "/";
        assertFalse(Item.isAbnormal(item, bloodPressure));
    }

    @Test
    public void sessionKeepsColumnsInTimeOrderAndRowsPerColumn() {
        FlowsheetsSession session = new FlowsheetsSession();
        // Columns added with the later time first still come back in time order, earlier first.
        ColumnEntity later = session.addNewColumn(new Date(7_200_000L), "E1", "Z1");
        ColumnEntity earlier = session.addNewColumn(new Date(3_600_000L), "E1", "Z1");
        assertEquals(Arrays.asList(earlier, later), session.getColumns());
        // generateColumnKey, given the same date and E1, finds the column that was added for them.
        assertSame(later, session.getColumn(FlowsheetsSession.generateColumnKey(new Date(7_200_000L), "E1")));
        // The loaded flowsheet files the session's columns; given back its own list, the session keeps them.
        session.setEntity(new FlowsheetsEntity());
        session.setColumns(session.getColumns());
        session.setColumns(session.getEntity().columns);
        // Both calls passed a list the session already holds, and the entity's list still has both
        // columns in time order.
        assertEquals(Arrays.asList(earlier, later), session.getEntity().columns);

        FlowsheetsEntity.RowDataEntity base = new FlowsheetsEntity.RowDataEntity();
        base.rowEntity = rowDef(7, null, null).convertToRowEntity("11");
        // Row 11, of type 7, becomes the base definition for every column.
        session.setRowDataAndApplyOverrides(Collections.singletonList(base));
        FlowsheetsEntity.RowDataEntity child = new FlowsheetsEntity.RowDataEntity();
        child.rowEntity = rowDef(10, null, null).convertToRowEntity("11");
        // A type 10 definition for row 11 overrides the base for the earlier column only; the
        // later column still gets the base.
        session.setRowDataAndApplyOverridesForColumn(Collections.singletonList(child), earlier, false);
        assertSame(child.rowEntity, session.getRowDef("11", earlier));
        assertSame(base.rowEntity, session.getRowDef("11", later));

        // No column is dirty yet. Marking the earlier one dirty makes it the only unsaved column.
        assertFalse(session.hasUnsavedData());
        earlier.isDirty = true;
        assertEquals(Collections.singletonList(earlier), session.getUnsavedColumns());
    }

    @Test
    public void deviceDataIntervalsStartAtTheDefault() {
        TimeIntervalEntity hour = new TimeIntervalEntity();
        hour.intervalSeconds = 3600;
        hour.isDefault = true;
        TimeIntervalEntity quarter = new TimeIntervalEntity();
        quarter.intervalSeconds = 900;
        // The hour is marked default, so it starts selected even though the quarter is smaller.
        TimeIntervals intervals = new TimeIntervals(Arrays.asList(hour, quarter));
        assertEquals(3600, intervals.getSelectedIntervalSeconds());
        assertFalse(intervals.isSmallestIntervalSelected());
        // Only the quarter is smaller than the selected hour. Once the quarter is selected, it is
        // the smallest.
        assertEquals(Collections.singletonList(quarter), intervals.sublistOfIntervalsSmallerThanSelected());
        intervals.setSelectedTimeInterval(quarter);
        assertTrue(intervals.isSmallestIntervalSelected());
    }
}
