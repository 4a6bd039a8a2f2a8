/*
 * Derives everything a medication row shows from a Medication. That covers timeline colors from
 * the related EventItem, title and subtitle text from MedicationTextBuilder, an icon resource, a
 * security flag, a workflow route, a tooltip and a unique key. All values are computed once in the
 * constructor and kept in final fields that MedicationViewHolder reads when binding.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;

import com.brivitra.clinical.brain.BrainTooltipsKt;
import com.brivitra.clinical.brain.MedicationIconsKt;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.Medication;
import com.brivitra.clinical.brain.model.MedicationInfo;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.workflow.WorkflowRoute;
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext;
import com.brivitra.clinical.brain.workflow.WorkflowRoutesKt;
import com.brivitra.communication.EpicSettings;

import java.util.List;

/**
 * View model for a [Medication]
 */
public final class MedicationViewModel implements CellViewModel {
    private final TimelineCellState timelineItem;
    private final CharSequence title;
    private final CharSequence subtitle;
    private final Integer iconRes;
    private final boolean needsAction;
    private final WorkflowRoute action;
    private final CharSequence summary;
    private final CellType viewType;
    private final String itemId;

    public MedicationViewModel(Context context, Medication medication, EventItem eventItem, List<? extends EventItem> ongoingEvents, WorkflowRouteContext routingContext, boolean isSubItem) {
        MetaData metaData = medication.getMetaData();
        // Both timeline colors come from eventItem, not from the medication. The last argument is
        // true only for top-level items, so sub-items pass false.
        this.timelineItem = new TimelineCellState(context, metaData.getStartTime(), CellBindings.getBackgroundColor(eventItem), CellBindings.getBarColor(eventItem), ongoingEvents, !isSubItem);
        this.title = MedicationTextBuilder.detailSummary(medication, context);
        this.subtitle = MedicationTextBuilder.orderSummary(medication, context);
        this.iconRes = MedicationIconsKt.getIconRes(medication);
        EpicSettings epicSettings = routingContext.getConnection().getEpicSettings();
        // needsAction is true when the medication fails hasRequiredSecurity under the connection's
        // settings. The holder then shows the unsupported icon instead of the jump-to icon.
        this.needsAction = !WorkflowRoutesKt.userHasRequiredSecurity(medication, epicSettings);
        this.action = WorkflowRoutesKt.resolveTitleWorkflowRoute(medication, routingContext);
        this.summary = BrainTooltipsKt.buildMedicationTooltip(medication, context);
        this.viewType = CellType.Medication;
        StringBuilder sb = new StringBuilder();
        sb.append(MedicationViewModel.class.getSimpleName()).append("-");
        MetaData metaData2 = medication.getMetaData();
        sb.append(metaData2.getStartTime()).append("-");
        MedicationInfo info = medication.getInfo();
        // When info is null the order part reads "null", e.g.
        // "MedicationViewModel-<start>-null-<adminLine>". The admin line is the last part, so two
        // entries that differ only in it still get different keys.
        sb.append(info != null ? info.getOrderID() : null).append("-").append(medication.getOrderAdminLine());
        this.itemId = sb.toString();
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellViewModel
    public CellType getCellType() {
        return this.viewType;
    }

    @Override // com.brivitra.clinical.brain.viewmodel.CellViewModel
    public String getUniqueKey() {
        return this.itemId;
    }

    public final WorkflowRoute getAction() {
        return this.action;
    }

    public final CharSequence getSubtitle() {
        return this.subtitle;
    }

    public final Integer getIconRes() {
        return this.iconRes;
    }

    public final CharSequence getTitle() {
        return this.title;
    }

    public final CharSequence getSummary() {
        return this.summary;
    }

    public final boolean getNeedsAction() {
        return this.needsAction;
    }

    public final TimelineCellState getTimelineItem() {
        return this.timelineItem;
    }

    /**
     * When bit 0x20 of mask is set, the passed isSubItem is ignored and false is used. marker is
     * never read.
     */
    public MedicationViewModel(Context context, Medication medication, EventItem eventItem, List list, WorkflowRouteContext routingContext, boolean isSubItem, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, medication, eventItem, list, routingContext, (mask & 0x20) != 0 ? false : isSubItem);
    }
}
