/*
 * Models what tapping a flowsheet task does: NoAction and EmptyAction are shared singletons, and
 * FlowsheetRowsAction carries a flowsheet ID plus the rows to open. The nested types use the
 * private constructor; the public one takes a marker argument, ignores it and delegates.
 */
package com.brivitra.clinical.worklist;

import java.util.List;

public abstract class TaskAction {
    private TaskAction(){

    }

    public TaskAction(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public static final class NoAction extends TaskAction {
        public static final NoAction INSTANCE = new NoAction();
        private NoAction(){
            super();
        }
    }

    /**
     * TaskDisplayState tests for EmptyAction with instanceof to mark a flowsheet task as
     * restricted, so it must stay a separate type from NoAction.
     */
    public static final class EmptyAction extends TaskAction {
        public static final EmptyAction INSTANCE = new EmptyAction();
        private EmptyAction(){
            super();
        }
    }

    public static final class FlowsheetRowsAction extends TaskAction {
        private final String fltID;
        private final List<FlowsheetTaskRow> taskRows;

        public FlowsheetRowsAction(String fltID, List<FlowsheetTaskRow> taskRows){
            super();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fltID, "fltID");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(taskRows, "taskRows");
            this.fltID = fltID;
            this.taskRows = taskRows;
        }

        public final String getFltID() {
            return fltID;
        }

        public final List<FlowsheetTaskRow> getTaskRows() {
            return taskRows;
        }
    }
}
