/*
 * Renders one worklist task as a row of name, time, status text and action buttons. bind stores
 * the task and its display state, fills name, time and status (each also appended to a tooltip),
 * colors the status background, decides whether the row is read-only, and then builds the action
 * buttons. Clicks on the primary action and on extra buttons reach an ActionDelegate with the task
 * and the chosen TaskAction2. The WorklistItem also serves as a cache: its selected flag, label
 * and views let a later bind restore the same buttons instead of rebuilding them.
 */
package com.brivitra.clinical.worklist.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.worklist.TaskColors;
import com.brivitra.clinical.worklist.TaskAction2;
import com.brivitra.clinical.worklist.TaskDisplayState;
import com.brivitra.clinical.worklist.TaskIcons;
import com.brivitra.clinical.worklist.TaskLayouts;
import com.brivitra.clinical.worklist.TaskViewIds;
import com.brivitra.clinical.worklist.WorkListStringIds;
import com.brivitra.clinical.worklist.WorklistItem;
import com.brivitra.clinical.worklist.WorklistResourceIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.SecurityPointProvider;

import app.core.graphics.ColorUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A reusable row: every field below the final ones is replaced on each bind, so one instance can
 * be rebound to different tasks.
 */
public class TaskRowView extends FrameLayout {
    private final View root;
    private final TextView nameView;
    private final TextView statusView;
    private final LinearLayout container;
    private final TextView primaryAction;
    private final LinearLayout actionsContainer;
    /**
     * Formats the task's time as HHmm and, for other days, its date as MM/dd.
     */
    private final DateFormatter infrastructure;

    /**
     * The currently bound item; refreshActions also writes its label, views and selected flag.
     */
    private WorklistItem task;
    private TaskDisplayState actions;
    private ActionDelegate delegate;
    private TooltipBuilder tooltip;
    private TooltipBuilder actionTooltip;
    /**
     * Reset to false on every bind, set by setButtonImage, and read afterwards by refreshActions,
     * so the two must run in that order.
     */
    private boolean readOnly;

    /**
     * Chooses the action from the display-state flags, in the same precedence refreshActions uses
     * for the first button: primary, then highlighted, then actionable, then hint. It does not
     * read the button's title.
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int value;

            if (actions.isPrimary) {
                value = TaskAction2.Reactivate.getValue();
            } else if (actions.isHighlighted) {
                value = TaskAction2.Edit.getValue();
            } else if (actions.isActionable) {
                if (actions.usesDefaultCaption) {
                    // Actionable with the default caption means Done; otherwise the task opens
                    // documentation (Doc).
                    value = TaskAction2.Done.getValue();
                } else {
                    value = TaskAction2.Doc.getValue();
                }
            } else if (actions.hasHint) {
                value = TaskAction2.Skip.getValue();
            } else {
                // With no flag set there is no action, so the delegate is not called.
                return;
            }

            // The value round trip through getValue and get yields the enum for this code.
            // setDelegate must have been called before any click arrives.
            delegate.onAction(task, TaskAction2.get(value));
        }
    };

    public TaskRowView(Context context, DateFormatter infrastructure) {
        this(context, infrastructure, null, 0);
    }

    public TaskRowView(Context context, DateFormatter infrastructure, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setBackgroundResource(TaskIcons.rowBackground);

        // Because this view is passed as the parent, the layout is attached to it and the returned
        // root is this view, so the lookups below search the inflated row.
        root = LayoutInflater.from(context).inflate(TaskLayouts.taskRow, this);

        nameView = (TextView) root.findViewById(TaskViewIds.nameText);
        statusView = (TextView) root.findViewById(TaskViewIds.statusText);
        container = (LinearLayout) root.findViewById(TaskViewIds.highlightContainer);
        primaryAction = (TextView) root.findViewById(TaskViewIds.primaryAction);
        actionsContainer = (LinearLayout) root.findViewById(TaskViewIds.actionsContainer);

        this.infrastructure = infrastructure;
    }

    /**
     * The first action fills the primaryAction text, whose clicks go through actionClickListener.
     * Each later action becomes its own button with a fixed action.
     */
    private void addAction(String title, final TaskAction2 action) {
        if (TextUtils.isEmpty(primaryAction.getText())) {
            primaryAction.setText(title);
            // Caching the title on the item lets refreshActions restore it when the item is
            // already selected.
            task.label = title;
        } else {
            Button btn = (Button) View.inflate(getContext(), TaskLayouts.actionButton, null);
            btn.setText(title);
            final WorklistItem item = task;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onAction(item, action);
                }
            });

            actionsContainer.addView(btn);
            // Keeping the button on the item lets a later bind reuse it rather than inflate a new
            // one.
            task.views.add(btn);
        }
    }

    /**
     * Clears the action area, then either replays the cached label and buttons of an already
     * selected item or builds them from the task and display state. Every path ends with
     * task.selected set, so buttons are built at most once per item.
     */
    private void refreshActions() {
        primaryAction.setText("");
        actionsContainer.removeAllViews();

        if (task.selected) {
            if (!TextUtils.isEmpty(task.label))
                primaryAction.setText(task.label);

            for (View v : task.views) {
                // A cached button may still sit in another row's container from an earlier bind.
                // It must be detached first, because addView throws for a child that already has a
                // parent.
                if (v.getParent() != null)
                    ((ViewGroup) v.getParent()).removeView(v);

                actionsContainer.addView(v);
            }

            return;
        }

        boolean done = task.taskInstance.getIsComplete();
        final boolean hasSkip = task.taskInstance.getIsSkipped();
        // A skipped task counts as not done, so a task that is both complete and skipped can still
        // get buttons.
        if (hasSkip) done = false;

        // Read-only rows get no buttons. They are still marked selected, so later binds also skip
        // building.
        if (readOnly) {
            task.selected = true;
            return;
        } else {
            TaskDocumentationType type = task.task.getDocType();
            // Multi-step types are the only ones that lose their buttons once done.
            boolean unpartial = type == TaskDocumentationType.MultiStep || type == TaskDocumentationType.MultiStepCollection;

            // Unsupported tasks get no action buttons
            if (!((type == TaskDocumentationType.NOTSUPPORTED) ||
                    (done && unpartial) ||
                    (type == TaskDocumentationType.MultiStep && !task.task.getAllowMSinMM()) ||
                    (type == TaskDocumentationType.Flowsheets && !task.task.getIsSupportedFlowsheetType()))) {
                // Only one of Reactivate or Edit is added. In the last branch an actionable task
                // can get both a main button and a Skip button, with Skip becoming the second,
                // separate button.
                if (actions.isPrimary) {
                    String title = getResources().getString(WorklistResourceIds.reactivateLabel);
                    addAction(title, TaskAction2.Reactivate);
                } else if (actions.isHighlighted) {
                    String title = getResources().getString(WorklistResourceIds.editLabel);
                    addAction(title, TaskAction2.Edit);

                } else {
                    if (actions.isActionable) {
                        if (actions.usesDefaultCaption) {
                            addAction(actions.buttonCaption, TaskAction2.Done);
                        } else {
                            addAction(actions.buttonCaption, TaskAction2.Doc);
                        }
                    }

                    if (actions.hasHint) {
                        // Add on a skip button
                        addAction(actions.hintText, TaskAction2.Skip);
                    }
                }
            }
        }
        // Set even when the filter above added nothing, so an unsupported task also stays without
        // buttons on rebind.
        task.selected = true;
    }

    /**
     * Picks one background tint by precedence: overdue, then discontinued, then complete and not
     * skipped, then skipped. Only overdue uses a separate time and date text color.
     */
    private void updateColors() {
        TextView timeLabel = (TextView) findViewById(TaskViewIds.timeText);
        TextView dateLabel = (TextView) findViewById(TaskViewIds.dateText);

        Drawable drawable = ContextCompat.getDrawable(getContext(), TaskIcons.statusBackground);

        if (task.taskInstance.getIsOverdue()) {
            drawable.setColorFilter(ColorUtils.resolveColor(getContext(), TaskColors.overdueBackground), PorterDuff.Mode.SRC_ATOP);
            container.setBackground(drawable);

            int timeLabelColor = ColorUtils.resolveColor(getContext(), TaskColors.overdueText);

            timeLabel.setTextColor(timeLabelColor);
            dateLabel.setTextColor(timeLabelColor);
        } else if (task.task.getIsDiscontinued()) {
            drawable.setColorFilter(ContextCompat.getColor(getContext(), WorkListStringIds.errorMessageResId), PorterDuff.Mode.SRC_ATOP);
            container.setBackground(drawable);

            int timeLabelColor = ColorUtils.resolveColor(getContext(), TaskColors.defaultText);

            timeLabel.setTextColor(timeLabelColor);
            dateLabel.setTextColor(timeLabelColor);
        } else if (task.taskInstance.getIsComplete() && !task.taskInstance.getIsSkipped()) {
            drawable.setColorFilter(ColorUtils.resolveColor(getContext(), TaskColors.completeBackground), PorterDuff.Mode.SRC_ATOP);
            container.setBackground(drawable);

            int timeLabelColor = ColorUtils.resolveColor(getContext(), TaskColors.defaultText);

            timeLabel.setTextColor(timeLabelColor);
            dateLabel.setTextColor(timeLabelColor);
        } else if (task.taskInstance.getIsSkipped()) {
            drawable.setColorFilter(ContextCompat.getColor(getContext(), WorkListStringIds.errorMessageResId), PorterDuff.Mode.SRC_ATOP);
            container.setBackground(drawable);

            int timeLabelColor = ColorUtils.resolveColor(getContext(), TaskColors.defaultText);

            timeLabel.setTextColor(timeLabelColor);
            dateLabel.setTextColor(timeLabelColor);
        } else {
            // Resource 0 removes the background, so a reused row does not keep the previous task's
            // tint.
            container.setBackgroundResource(0);

            int timeLabelColor = ColorUtils.resolveColor(getContext(), TaskColors.defaultText);

            timeLabel.setTextColor(timeLabelColor);
            dateLabel.setTextColor(timeLabelColor);
        }
    }

    /**
     * Shows an icon on the primary action for the documentation type and, when canTooltip is true,
     * adds that type's text to actionTooltip. A primary (reactivate) state clears the icon.
     */
    private void updateActionIcon(boolean canTooltip, boolean docTooltip) {
        if (!actions.isPrimary) {
            switch (task.task.getDocType()) {
                case Flowsheets:
                    if (canTooltip) actionTooltip.appendResource(WorklistResourceIds.flowsheetTooltip);
                    setDefaultActionImage(TaskIcons.flowsheetIcon);
                    break;
                case MAR:
                    if (canTooltip) actionTooltip.appendResource(WorklistResourceIds.marTooltip);
                    setDefaultActionImage(TaskIcons.marIcon);
                    break;

                case MultiStepCollection:
                    if (canTooltip) actionTooltip.appendResource(WorklistResourceIds.multiStepCollectionTooltip);
                    setDefaultActionImage(TaskIcons.multiStepCollectionIcon);
                    break;

                // For MultiStep and other types, the task icon is set only when canTooltip is
                // true. With false, as for a hint-only task, the icon is left as it was.
                case MultiStep:
                    if (canTooltip) {
                        actionTooltip.appendResource(WorklistResourceIds.taskTooltip);
                        setDefaultActionImage(TaskIcons.taskIcon);
                    }
                    break;

                default:
                    if (canTooltip) {
                        actionTooltip.appendResource(WorklistResourceIds.taskTooltip);
                        setDefaultActionImage(TaskIcons.taskIcon);
                    }
                    break;
            }
        } else {
            setDefaultActionImage(0);
        }
    }

    /**
     * Joins status parts with " / " in a fixed order: order status, discontinued, then skipped or
     * priority or completed, then the due action. highlightStart records where the first part's
     * value begins, and from that index to the end the text is drawn black.
     */
    private void updateStatusText() {
        String statusText = "";
        int highlightStart = -1;

        boolean done = task.taskInstance.getIsComplete();
        boolean hasSkip = false;

        final String keyStatus = getResources().getString(WorklistResourceIds.orderStatusLabel);

        if (task.taskInstance.getIsSkipped()) {
            // Skipped shows in the status only when the task does not block skip. A skipped task
            // is never shown as completed either way.
            hasSkip = !task.task.getBlockSkip();
            done = false;
        }

        if (task.task.getMARIsOrderCompleted()) {
            statusText = keyStatus + ": " + getResources().getString(WorklistResourceIds.completedLabel);
            // The index points at the space after the colon. With a label of "Order status" (12
            // chars), the text "Order status: Completed" gets highlightStart = 13, so " Completed"
            // is highlighted.
            highlightStart = keyStatus.length() + 1;
        } else if (task.task.getDisplayOrderStatus()) {
            statusText = keyStatus + ": " + task.task.getMarOrderStatus();
            highlightStart = keyStatus.length() + 1;
        }

        // When a status exists, highlightStart already came from the order-status branch.
        // Appending keeps the first highlight start, so everything after it, appended parts
        // included, is black.
        if (task.task.getIsDiscontinued()) {
            if (statusText.length() == 0) {
                statusText = getResources().getString(WorklistResourceIds.discontinuedLabel);
                // With no earlier part, the whole label is highlighted from index 0.
                highlightStart = 0;
            } else {
                if (highlightStart == -1) {
                    highlightStart = statusText.length() + 3;
                }

                statusText = statusText + " / " + getResources().getString(WorklistResourceIds.discontinuedLabel);
            }
        }

        if (hasSkip) {
            if (statusText.length() != 0) {
                if (highlightStart == -1) {
                    highlightStart = statusText.length() + 3;
                }

                statusText = statusText + " / " + getResources().getString(WorklistResourceIds.skippedLabel);
            } else {
                statusText = getResources().getString(WorklistResourceIds.skippedLabel);
                highlightStart = 0;
            }
        } else if (!done) {
            // Priority is shown only for tasks that are neither done nor discontinued. A non-empty
            // source priority wins over the task's own priority.
            if (!task.task.getIsDiscontinued()) {
                String priority = task.task.getSourcePriority();

                if (priority == null || priority.length() == 0) {
                    priority = task.task.getPriority();
                }

                if (priority != null && priority.length() > 0) {
                    String priorityTitle = getResources().getString(WorklistResourceIds.priorityLabel);

                    if (statusText.length() == 0) {
                        statusText = priorityTitle + ": " + priority;
                        // For a label "Priority" (8 chars), "Priority: STAT" gets
                        // highlightStart = 9, highlighting " STAT".
                        highlightStart = priorityTitle.length() + 1;
                    } else {
                        if (highlightStart == -1) {
                            highlightStart = priorityTitle.length() + statusText.length() + 3;
                        }

                        statusText = statusText + " / " + priorityTitle + ": " + priority;
                    }
                }
            }
        } else {
            if (statusText.length() != 0) {
                if (highlightStart == -1) {
                    highlightStart = statusText.length() + 3;
                }

                statusText = statusText + " / " + getResources().getString(WorklistResourceIds.completedLabel);
            } else {
                statusText = getResources().getString(WorklistResourceIds.completedLabel);
                highlightStart = 0;
            }
        }

        String marHoldText = task.taskInstance.getMARHoldText();
        if (marHoldText == null) {
            marHoldText = "";
        }

        // The due action is added only when there is no MAR hold text. A null hold text is treated
        // as empty just above.
        if (task.taskInstance.getDueAction() != null && marHoldText.length() == 0) {
            if (statusText.length() == 0) {
                statusText = task.taskInstance.getDueAction();
                highlightStart = 0;
            } else {
                if (highlightStart == -1) {
                    highlightStart = statusText.length() + 3;
                }

                statusText = statusText + " / " + task.taskInstance.getDueAction();
            }
        }

        // Trimming and replacing newlines happen after highlightStart is fixed, so that index is
        // counted in the text as first built.
        statusText = statusText.trim();
        statusText = statusText.replace("\n", " ");

        if (highlightStart != -1) {
            // Text from the highlight start to the end is drawn in black
            SpannableString spannable = new SpannableString(statusText);
            // Exclusive-exclusive means text inserted at either edge later does not take the
            // span's color.
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), highlightStart,
                    statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(spannable);
        } else {
            statusView.setText(statusText);
        }

        // An empty status hides the line entirely. Otherwise the shown text also goes into the row
        // tooltip.
        if (statusView.getText().length() == 0) {
            statusView.setVisibility(View.GONE);
        } else {
            tooltip.appendString(statusView.getText().toString());
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows HHmm for a scheduled instance and adds the date only when it falls on a different
     * calendar day than now. Unscheduled PRN instances show their frequency instead of a time.
     */
    private void updateTimeText() {
        TextView timeLabel = (TextView) findViewById(TaskViewIds.timeText);
        TextView dateLabel = (TextView) findViewById(TaskViewIds.dateText);

        if (!task.taskInstance.getUnscheduledPRNInstance()) {
            Date now = new Date();

            Date activationTime = task.taskInstance.getTaskInstant();

            // With no instant, both labels keep whatever text and visibility they already had.
            if (activationTime == null) {
                return;
            }

            GregorianCalendar calendarInput = new GregorianCalendar();
            calendarInput.setTime(now);

            GregorianCalendar calendarTask = new GregorianCalendar();
            calendarTask.setTime(activationTime);

            String hhmm = infrastructure.formatTime(activationTime, "HHmm", null);
            tooltip.appendString(hhmm);
            timeLabel.setText(hhmm);

            // Year, month and day of month are compared separately in the default time zone. A
            // task at 0830 tomorrow shows "0830" plus its MM/dd date, while one at 0830 today
            // shows only "0830".
            if (calendarInput.get(Calendar.YEAR) != calendarTask.get(Calendar.YEAR) ||
                    calendarInput.get(Calendar.MONTH) != calendarTask.get(Calendar.MONTH) ||
                    calendarInput.get(Calendar.DATE) != calendarTask.get(Calendar.DATE)) {
                dateLabel.setVisibility(View.VISIBLE);
                dateLabel.setText(infrastructure.formatDate(activationTime, "MM/dd", null));
            } else {
                dateLabel.setVisibility(View.GONE);
            }
        } else {
            timeLabel.setText(task.task.getDisplayFrequency());
            tooltip.appendString(task.task.getDisplayFrequency());
            dateLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The task name is the first text added to the tooltip, ahead of time and status.
     */
    private void updateNameText() {
        String name = task.task.getName();

        tooltip.appendString(task.task.getName());
        nameView.setText(name);
    }

    /**
     * Decides read-only and the primary-action icon. The context must be both a PatientContext and
     * a HaikuActivity, or the casts throw. A read-only encounter or server marks the row read-only
     * before any per-type check.
     */
    private void setButtonImage(SecurityPointProvider securityPoints) {
        boolean done = task.taskInstance.getIsComplete();

        // A skipped task does not count as complete
        if (task.taskInstance.getIsSkipped()) done = false;

        // Don't let the user click it if it is within the read only mode
        if (Encounter.isEncounterReadOnly(((PatientContext)this.getContext()).getEncounter()) ||
                ((HaikuActivity) getContext()).getEpicConnection().getServerInfo().isReadOnly()) {
            readOnly = true;
        }

        TaskDocumentationType type = task.task.getDocType();
        switch (type) {
            case NOTSUPPORTED:
                readOnly = true;
                break;
            default:
                // Checks run in order and the first match wins: done multi-step, MAR access,
                // MultiStep permission, flowsheet support, flowsheet access. Only when none
                // matches does the display state choose an icon, or make the row read-only when it
                // offers no action at all.
                if (done && (type == TaskDocumentationType.MultiStep ||
                        type == TaskDocumentationType.MultiStepCollection)) {
                    // First check done
                    readOnly = true;
                } else if (type == TaskDocumentationType.MAR &&
                        securityPoints.getAccessibility(HaikuSecurityPoint.MAR) != AccessLevel.Enabled) {
                    // Then security
                    readOnly = true;
                } else if (type == TaskDocumentationType.MultiStep &&
                        !task.task.getAllowMSinMM()) {
                    // Then MultiStep security
                    readOnly = true;
                } else if (type == TaskDocumentationType.Flowsheets &&
                        !task.task.getIsSupportedFlowsheetType()) {
                    // Then flow sheets
                    readOnly = true;
                } else if (type == TaskDocumentationType.Flowsheets &&
                        securityPoints.getAccessibility(HaikuSecurityPoint.Flowsheets) != AccessLevel.Enabled) {
                    // Then flowsheet security
                    readOnly = true;
                } else if (actions.isPrimary) {
                    updateActionIcon(true, false);
                } else if (actions.isHighlighted) {
                    updateActionIcon(true, false);
                } else {
                    if (actions.isActionable) {
                        if (actions.usesDefaultCaption) {
                            updateActionIcon(true, false);
                        } else {
                            updateActionIcon(true, true);
                        }
                    } else if (actions.hasHint) {
                        updateActionIcon(false, false);
                    } else {
                        readOnly = true;
                    }
                }
                break;
        }

        // Read-only disables the primary action and replaces any icon set above with the read-only
        // icon.
        if (readOnly) {
            primaryAction.setEnabled(false);
            setDefaultActionImage(TaskIcons.readOnlyIcon);
        }
    }

    /**
     * An id of 0 clears the left compound drawable. Any other id loads the drawable and tints it
     * before showing it left of the primary action text.
     */
    private void setDefaultActionImage(int imageID) {
        Drawable drawable = null;

        if (imageID != 0) {
            drawable = getResources().getDrawable(imageID);
            if (drawable != null)
                ColorUtils.tintDrawable(drawable, getContext(), TaskColors.actionIconTint);
        }

        primaryAction.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Rebinds this row. The order matters: name, time and status fill the tooltip in that order,
     * setButtonImage settles readOnly, and refreshActions then relies on it.
     */
    public void bind(WorklistItem task, TaskDisplayState actions, SecurityPointProvider securityPoints) {
        this.task = task;
        this.actions = actions;
        // Read-only state, tooltips and the enabled flag are reset because the row may have shown
        // a different task before.
        this.readOnly = false;
        this.tooltip = new TooltipBuilder(getContext());
        this.actionTooltip = new TooltipBuilder(getContext());

        primaryAction.setEnabled(true);
        // The listener reads the actions field at click time, so it always acts on the most recent
        // bind.
        primaryAction.setOnClickListener(actionClickListener);

        updateNameText();
        updateTimeText();
        updateStatusText();
        updateColors();
        setButtonImage(securityPoints);
        refreshActions();

        // The tooltip is attached only when some text was collected.
        if (!TextUtils.isEmpty(this.tooltip.toString()))
            RoverToolTipViewGroup.attachTooltip(this, this.tooltip);
    }

    /**
     * Receives every action chosen in this row, from the primary action or from extra buttons.
     */
    public void setDelegate(ActionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Callback for a chosen action; the row itself performs no action.
     */
    public interface ActionDelegate {
        void onAction(WorklistItem task, TaskAction2 action);
    }
}
