/*
 * Turns a flowsheet task's raw ID lists into a TaskAction. When the block-in-worklist flag is set,
 * any non-empty LDA ID gives NoAction; otherwise a non-blank flowsheet ID gives a
 * FlowsheetRowsAction built without the row IDs. Without the flag, a task whose row IDs are all
 * empty gives EmptyAction, and the rest get rows paired by pairRows. All the logic sits on one
 * shared Companion instance, reached through the static Companion field.
 */
package com.brivitra.clinical.worklist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FlowsheetActionFactory {

    public FlowsheetActionFactory(){
    }

    public static final class Companion {
        public final TaskAction createAction(String fltID, List<String> rowIDs, List<String> ldaIDs, boolean blockInWLDocProp){
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fltID, "fltID");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rowIDs, "rowIDs");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ldaIDs, "ldaIDs");
            TaskAction action;
            if(blockInWLDocProp==true){
                boolean shouldBlockInWLDoc = false;
                List<String> checkLDAs = ldaIDs;
                // An empty LDA list skips the scan, leaving shouldBlockInWLDoc false.
                if((checkLDAs instanceof Collection)&&checkLDAs.isEmpty()){
                    // skip set
                }else{
                    for(String id : checkLDAs){
                        if(id.length()>0){
                            shouldBlockInWLDoc = true;
                            break;
                        }
                    }
                }
                // In the blocked branch rowIDs are never read; a non-empty LDA ID or a blank
                // flowsheet ID gives NoAction. For example, LDAs [""] with fltID "F1" give a
                // FlowsheetRowsAction for F1.
                action = shouldBlockInWLDoc ? TaskAction.NoAction.INSTANCE :
                        fltID.length()>0 ? new TaskAction.FlowsheetRowsAction(fltID, kotlin.collections.CollectionsKt.emptyList()) :
                                (TaskAction) TaskAction.NoAction.INSTANCE;
            } else{
                // A row list holding only empty strings, such as ["", ""], counts the same as an
                // empty list and gives EmptyAction.
                boolean hasNoRows = true;
                List<String> checkRows = rowIDs;
                if((checkRows instanceof Collection)&&checkRows.isEmpty()){
                    // skip set
                } else{
                    for(String id : checkRows){
                        if(id.length()>0){
                            hasNoRows = false;
                            break;
                        }
                    }
                }
                action = hasNoRows ? TaskAction.EmptyAction.INSTANCE :
                        new TaskAction.FlowsheetRowsAction(fltID, pairRows(rowIDs, ldaIDs));
            }
            return action;
        }

        /**
         * Pairs each row ID with the LDA ID at the same index when both lists have the same
         * length; otherwise every row gets an empty LDA ID. Rows whose two IDs are both empty are
         * then dropped, keeping order. For example, rows ["R1",""] with LDAs ["","L2"] give
         * (R1,"") and ("",L2), while the same rows with LDAs ["L1"] give only (R1,"").
         */
        public final List<FlowsheetTaskRow> pairRows(List<String> rowIDs, List<String> ldaIDs){
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rowIDs, "rowIDs");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ldaIDs, "ldaIDs");
            List<FlowsheetTaskRow> rows;

            if(rowIDs.size()==ldaIDs.size()){
                Iterable mapItr = rowIDs;
                Collection dest = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(mapItr, 10));

                int ldaCounter = 0;
                for(Object rowObj : mapItr){
                    if(ldaCounter<0)
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                    String rowID = (String)rowObj;
                    FlowsheetTaskRow row = new FlowsheetTaskRow(rowID, ldaIDs.get(ldaCounter));
                    dest.add(row);
                    ++ldaCounter;
                }
                rows = (List)dest;
            } else{
                Iterable mapItr = rowIDs;
                Collection dest = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(mapItr, 10));
                for(Object rowObj : mapItr){
                    String rowID = (String)rowObj;
                    FlowsheetTaskRow row = new FlowsheetTaskRow(rowID, "");
                    dest.add(row);
                }
                rows = (List) dest;
            }

            Iterable items = rows;
            Collection destinations = new ArrayList();

            // Keep only rows that have a row ID or an LDA ID
            for(Object item : items) {
                FlowsheetTaskRow it = (FlowsheetTaskRow)item;
                boolean hasContent;
                // A row is kept when either its row ID or its LDA ID is non-empty.
                if(it.getRowID().length() > 0) {
                    hasContent = true;
                } else {
                    hasContent = it.getLdaID().length() > 0;
                }

                if(hasContent) {
                    destinations.add(item);
                }
            }

            return (List)destinations;
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * A single shared instance; the null marker only selects the public constructor.
     */
    public static final FlowsheetActionFactory.Companion Companion = new FlowsheetActionFactory.Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);

}
