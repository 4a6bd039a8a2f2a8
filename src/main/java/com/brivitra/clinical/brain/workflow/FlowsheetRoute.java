/*
 * Opens a flowsheet for a set of task rows. The constructor stores the flowsheet id and the rows
 * and limits the load instant. perform collects each row's ID into an FltIdentifier and builds a
 * FlowsheetsWorkflowFragment whose properties arguments use a new session and the Brain settings
 * context. It then hands a FragmentAttacher for that fragment to the owner's routeDidFinish.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsBaseFragment.SettingsContext;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.worklist.FlowsheetTaskRow;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class FlowsheetRoute extends WorkflowRoute {
    /**
     * Unlike the other arguments, the flowsheet id is not passed to Intrinsics.checkNotNullParameter, so it may be null.
     */
    private final String flowsheetId;
    private final Date loadInstant;
    private final List<FlowsheetTaskRow> taskRows;

    public FlowsheetRoute(WorkflowRouteContext context, String flowsheetId, List<FlowsheetTaskRow> taskRows, Date loadInstant) {
        super(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(taskRows, "taskRows");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadInstant, "loadInstant");
        this.flowsheetId = flowsheetId;
        this.taskRows = taskRows;
        // Never load later than the default load instant
        Date defaultLoadInstant = FlowsheetsIdentifier.defaultLoadInstant();
        // Example: if the default instant is noon today and the caller passes tomorrow, the
        // default is stored; a time equal to or before the default is kept unchanged.
        this.loadInstant = loadInstant.after(defaultLoadInstant) ? defaultLoadInstant : loadInstant;
    }

    public void perform() {
        List<FlowsheetTaskRow> rows = this.taskRows;
        Collection rowIds = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(rows, 10));
        // Row IDs keep the rows' order, and an empty row list gives an identifier with no row IDs.
        for (FlowsheetTaskRow flowsheetTaskRow : rows) {
            rowIds.add(flowsheetTaskRow.getRowID());
        }
        List rowIdList = (List) rowIds;
        // The IDs are copied into a new ArrayList before being given to FltIdentifier.
        ArrayList taskRowIds = new ArrayList(rowIdList);
        FltIdentifier flowsheetIdentifier = new FltIdentifier(this.flowsheetId, taskRowIds);
        FlowsheetsWorkflowFragment fragment;
        fragment = new FlowsheetsWorkflowFragment();
        fragment.setArguments(FlowsheetsTemplateHostFragment.newPropertiesArgs(flowsheetIdentifier, this.loadInstant, false, false, false, new FlowsheetsSession(), SettingsContext.Brain));
        // The attacher is labelled with the template host's class name, not the subclass's name.
        FragmentRouteCallback callback = new FragmentAttacher(fragment, FlowsheetsTemplateHostFragment.class.getName());
        // With mask 4, the finish never pops, even though false is already passed.
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, callback, false, 4, null);
    }
}
