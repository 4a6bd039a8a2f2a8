/*
 * Connects worklist Task data to flowsheet actions. flowsheetTaskAction reads the task's flowsheet
 * ID, row ID list and block flag and hands them to FlowsheetActionFactory. toRowIDList pulls just
 * the row IDs back out of a FlowsheetRowsAction, in row order.
 */
package com.brivitra.clinical.worklist;

import com.brivitra.clinical.model.worklist.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FlowsheetTaskActionsKt {

    public static final TaskAction flowsheetTaskAction(Task task) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "$this$flowsheetTaskAction");
        String fltID = task.getFlowsheetFLT();
        // A null flowsheet ID becomes the empty string, which in the blocked branch of
        // createAction gives NoAction.
        if(fltID == null) {
            fltID = "";
        }

        List rowIDs = task.getFlowsheetFLOList();
        if(rowIDs == null) {
            rowIDs = kotlin.collections.CollectionsKt.emptyList();
        }
        // LDA IDs are not read from the task; this one list feeds both the block check and the row
        // pairing in createAction.
        List<String> ldaIDs = kotlin.collections.CollectionsKt.emptyList();

        boolean blockInWLDocProp = task.getBlockInWLDoc();

        return FlowsheetActionFactory.Companion.createAction(fltID, rowIDs, ldaIDs, blockInWLDocProp);
    }

    public static final List<String> toRowIDList(TaskAction.FlowsheetRowsAction rowsAction) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rowsAction, "$this$rowIDs");
        Iterable<FlowsheetTaskRow> taskRows = rowsAction.getTaskRows();
        ArrayList<String> rowIDs = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(taskRows, 10));
        Iterator<FlowsheetTaskRow> iterator = taskRows.iterator();

        // One entry per task row, with order and duplicates kept and LDA IDs discarded.
        while(iterator.hasNext()) {
            FlowsheetTaskRow row = iterator.next();
            rowIDs.add(row.getRowID());
        }

        return rowIDs;
    }
}
