/*
 * Edits one care plan goal, held as a GoalEntity inside its ProblemEntity, which is read from the
 * session owned by the parent ProblemDetailView. Each onResume registers the fragment with the
 * host and reloads the goal unless the host reports pended edits. bindViews then fills every
 * control from the goal, and updateViews enables or locks them according to applyStatus. Every
 * user change writes straight into the goal and goes through markDirty, which flags the goal and
 * notifies the session. Date pickers, text editors and the barriers picker return through
 * onActivityResult, keyed by the request codes below. Resolving, reopening and deleting also
 * update linked long-range and short-term goals through LongRangeGoalLinker.
 */
package app.careplan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.careplan.reusableUIcomponents.ClickableWebView;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditTextDialog;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditableTextView;
import com.brivitra.clinical.components.callbacks.CategoryValueListener;
import com.brivitra.clinical.components.views.ExpandableTextView;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.search.CategoryDialogFragment;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.SettingsEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import app.res.CarePlanMenus;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.LongRangeGoalLinker;
import app.careplan.logic.ViewHelper;
import careplan.session.CarePlanSession;
import app.careplan.view.ProblemDetailView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment for editing a single care plan goal.
 */
public class GoalEditFragment extends BaseFragment implements
        BackPressHandler,
        CarePlanFragment.CarePlanItem {

    /**
     * Request codes for dialogs that target this fragment. onActivityResult tells their results
     * apart only by these values, so each one must differ from the others and from the codes owned
     * by EditableTextView, EditTextDialog and BarriersDialogFragment.
     */
    private static final int startDateRequest = 1961507151;
    private static final int expectedEndDateRequest = -2006818962;
    private static final int datePickerRequest = 491269814;
    private static final int commentRequest = 393223997;
    private static final int barriersRequest = -1112053469;

    /**
     * Parent fragment, cast in onCreateView. Almost every method reads visit mode, the editing
     * block or the session through it, so it must be set before anything else runs.
     */
    private ProblemDetailView carePlanHost;

    // Problem and Goal entities
    private ProblemEntity problem;
    /**
     * problem and goal are both replaced on every loadGoal. All edits mutate this goal object in
     * place; no copy is kept.
     */
    private GoalEntity goal;

    private DateFormatter dateFormatter;

    private EditableTextView goalNameView; // goal name view

    // Goal range views
    private View goalRangeContainer;
    private TextView goalRangeLabel;
    private RadioGroup goalRangeGroup;
    private RadioButton shortTermButton;
    private RadioButton longRangeButton;
    private ImageView goalRangeIcon;
    /**
     * The linked-goal label, spinner and text are shown and hidden together with the selected goal
     * range.
     */
    private TextView linkedGoalLabel;
    private CategoryValueSpinner linkedGoalSpinner;
    private TextView linkedGoalText;
    /**
     * Points at whichever of linkedGoalSpinner or linkedGoalText initGoalRange chose to show, so
     * setLinkedGoalVisible can toggle it without repeating that choice. It stays null when goal
     * ranges are hidden or the layout lacks those views.
     */
    private View linkedGoalView;

    private CategoryValueSpinner progressSpinner; // progress spinner
    private List<CategoryValue> progressOptions; // progress options list
    private CategoryValueSpinner prioritySpinner; // priority spinner
    private List<CategoryValue> priorityOptions; // priority options list

    private TextView descriptionText; // goal description text
    private ClickableWebView descriptionWebView; // goal description web view
    private ImageView descriptionIcon; // goal description icon
    private LinearLayout descriptionLayout; // goal description layout
    private TextView startDateView;
    private Date startDate;
    private TextView expectedEndDateView;
    private Date expectedEndDate;
    private TextView resolvedDateView; // resolve date view
    /**
     * resolvedDate mirrors goal.resolvedDate for display and as the picker's initial value.
     * pendingResolvedDate holds the last date picked in the resolve picker and is applied only
     * when resolveGoal runs.
     */
    private Date resolvedDate; // current resolved date
    private Date pendingResolvedDate; // resolved date in the resolve datepicker dialog

    private TextView barriersText; // label for the barriers
    private TextView barriersCountView; // label for the barriers count
    private RelativeLayout barriersLayout; // container for the barriers (key-value) Layout
    private ImageView barriersIcon; // barriers (key-value) icon

    /**
     * Only one picker is kept. Each click dismisses the previous picker before creating a new one,
     * and onPause dismisses it.
     */
    private DatePickerDialog2 datePickerDialog;
    private View footerView; // footer that holds the action buttons
    private ViewTreeObserver.OnGlobalLayoutListener barriersLayoutListener; // barriers count listener

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(CarePlanMenus.goalEditMenu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Recomputed after each invalidateOptionsMenu call, which markDirty and updateViews both
        // make, so the menu follows status changes at once. Both items start hidden and are shown
        // only when every condition below holds.
        super.onPrepareOptionsMenu(menu);
        MenuItem deleteGoalMenuItem = menu.findItem(ViewIds.goalDeleteMenu);
        MenuItem resolveGoalMenuItem = menu.findItem(ViewIds.goalEditFragmentMenuResolveIG);

        deleteGoalMenuItem.setVisible(false);
        resolveGoalMenuItem.setVisible(false);

        // Neither action is offered in visit mode, while the host blocks editing, when the problem
        // is not editable, or before a goal is loaded. For example, an editable problem with an
        // active goal, the extra-fields capability absent and the app writable shows both Resolve
        // and Delete.
        if (!carePlanHost.hasUnsavedChanges()
                && !carePlanHost.isLoading()
                && CarePlanUtils.isProblemOpen(problem)
                && goal != null) {
            // Resolve is offered from the menu only when the additional-goal-fields capability is
            // absent. With that capability, the resolved-date field is shown instead, because
            // hideExtraFields does not run.
            if (!getEpicSettings().hasCapability(HaikuCapability.HP_ADDITIONAL_GOAL_FIELDS)) {
                resolveGoalMenuItem.setVisible(CarePlanUtils.isGoalActive(goal));
            }
            if (!getEpicSettings().getServerInfo().isReadOnly()) {
                // Delete stays hidden for status "3", the same status that updateViews draws
                // struck through.
                if (!goal.status.equals("3")) {
                    deleteGoalMenuItem.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.goalDeleteMenu) {
            confirmDelete();
            return true;
        } else if (item.getItemId() == ViewIds.goalEditFragmentMenuResolveIG) {
            confirmResolve();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content;

        // The parent fragment must be a ProblemDetailView; any other parent fails this cast.
        carePlanHost = (ProblemDetailView)getParentFragment();

        // Visit mode uses its own layout. The init methods therefore null-check the views that
        // only one of the two layouts contains.
        if (carePlanHost.hasUnsavedChanges()) {
            content = inflater.inflate(LayoutIds.goalEditVisitLayout, container, false);
        } else {
            content = inflater.inflate(LayoutIds.goalEditLayout, container, false);
        }

        dateFormatter = getHaikuApplication().getDateFormatter();

        // The content is handed to the base class, which builds the returned view around it.
        setContentView(content);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden until the goal is loaded
        view.setVisibility(View.GONE);

        setHasOptionsMenu(true);
        showContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the session edit mode, disables side navigation and registers with the host on each
        // resume. onPause reverses the navigation change and the registration.
        carePlanHost.getInterventionRecord().setEditMode(CarePlanSession.EditMode.GOAL_EDIT);

        if (getHaikuActivity() != null) {
            ((IRoverContext)getHostActivity()).setSideNavigationEnabled(false);
        }
        updateTitle();
        carePlanHost.onGoalPicked(this);
        // loadGoal rebinds every view from the session goal. A goal not shown yet is always loaded
        // (read-only on a locked plan); a shown one is not rebuilt over the host's pended edits.
        if (!carePlanHost.hasPendingEdits() || getView().getVisibility() == View.GONE) {
            loadGoal();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide soft keyboard if visible when leaving this view
        InputMethodManager imm = (InputMethodManager)getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard and closes any open date picker, so neither outlives the editor
        // once it is paused.
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        dismissDatePicker();

        if (carePlanHost != null) {
            carePlanHost.onGoalUnpicked(this);
        }

        if (getHaikuActivity() != null) {
            ((IRoverContext)getHostActivity()).setSideNavigationEnabled(true);
        }
        ViewHelper.hideKeyboard(getContext());
    }

    @Override
    public String getIdentifier() {
        return "CarePlanGoalEditFragment";
    }

    @Override
    public void refresh() {
        loadGoal();
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and lets the host close the editor; it never falls
        // through to default back handling.
        carePlanHost.dismissDialog();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the reference makes later description updates skip the web view, because
        // onDescriptionResult and updateViews receive or check it as possibly null.
        descriptionWebView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results of every kind are left to the base class, so none of the
        // handlers below ever sees them.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == startDateRequest) {
            onStartDateResult(data);
        } else if (requestCode == expectedEndDateRequest) {
            onExpectedEndDateResult(data);
        } else if (requestCode == datePickerRequest) {
            onResolvedDateResult(data);
        } else if (requestCode == EditableTextView.TEXT_EDIT_REQUEST_CODE) {
            onDisplayNameResult(data);
        } else if (requestCode == barriersRequest) {
            onBarriersResult(data);
        } else if (requestCode == commentRequest) {
            onDescriptionResult(data);
        } else if (requestCode == EditTextDialog.EDIT_TEXT_REQUEST_CODE) {
            // The name editor's pended text is cleared before the dialog's current text is stored
            // in the host. The flag read from the result records whether the display name or the
            // description was being edited. restorePendedText uses both later to reopen the right
            // editor.
            if (goalNameView != null) {
                goalNameView.setPendedText("");
            }
            Bundle dateResult = DateTimeResultParser.parse(null, data);
            boolean editGoal = dateResult.getBoolean("Edit_Text_Dialog_Editing_Display_Name");
            String pendedComment = dateResult.getString("EDITABLE_TEXT_VIEW");
            // The pended text is tagged with goal.previousState. After a reload, restorePendedText
            // reuses it only when the session's pended state still matches.
            carePlanHost.showConfirmation(pendedComment, goal.previousState, editGoal);
        } else if (requestCode == CategoryDialogFragment.PAUSE_RESULT_CODE) {
            // Barrier selection notification result
            Bundle barriersDateResult = DateTimeResultParser.parse(null, data);
            // When the result bundle is null, null is passed on, and the host records that no
            // barrier selection is pended.
            ArrayList<GenericCategory> selectedItems = null;
            if (barriersDateResult != null) {
                selectedItems = (ArrayList<GenericCategory>) barriersDateResult.getSerializable("SELECTED_ITEMS");
            }
            carePlanHost.showCategoryList(selectedItems == null ? null : toGenericCategoryEntities(selectedItems), goal.previousState);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onResolvedDateResult(Intent data) {
        Bundle dateResult = DateTimeResultParser.parse(null, data);
        // A picked date starts the resolve flow. A null date leaves the goal unchanged and shows
        // no dialog.
        pendingResolvedDate = (Date) dateResult.getSerializable("DATETIMEKEY");
        if (pendingResolvedDate != null) {
            confirmResolve();
        }
    }

    private void onDisplayNameResult(Intent data) {
        Bundle dateResult = DateTimeResultParser.parse(null, data);
        // The trimmed text becomes both the shown name and goal.displayName, so trailing spaces
        // never reach the goal.
        String newDisplayName = ((String)(dateResult.getSerializable("EDITABLE_TEXT_VIEW"))).trim();

        goalNameView.setText(newDisplayName);
        goal.displayName = newDisplayName;
        markDirty();
    }

    private void onStartDateResult(Intent data) {
        Bundle dateResult = DateTimeResultParser.parse(null, data);
        startDate = (Date) dateResult.getSerializable("DATETIMEKEY");
        if (startDate != null) {
            // The picked date is cut to midnight before it is shown and stored. goal.startDate is
            // kept as the decimal string of the day's serial number, the same format that
            // EpochDateUtils.parseSerialDay reads back in initStartDate.
            startDate = DateUtils2.startOfDay(startDate);
            startDateView.setText(dateFormatter.format(startDate, "MM/dd/yyyy",
                                                                           DateFormat.getDateFormat(getContext())));
            goal.startDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(startDate)));
        } else {
            startDateView.setText("");
            goal.startDate = "";
        }
        markDirty();
    }

    private void onExpectedEndDateResult(Intent data) {
        Bundle dateResult = DateTimeResultParser.parse(null, data);
        expectedEndDate = (Date) dateResult.getSerializable("DATETIMEKEY");
        if (expectedEndDate != null) {
            expectedEndDateView.setText(dateFormatter.format(expectedEndDate,
                                                                 "MM/dd/yyyy",
                                                                 DateFormat.getDateFormat(getContext())));
            // Stored as a serial-day string, like the start date. Unlike the start date, the
            // in-memory expectedEndDate keeps the time of day it was picked with.
            goal.expectedEndDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(expectedEndDate)));

        } else {
            expectedEndDateView.setText("");
            goal.expectedEndDate = "";
        }
        markDirty();
    }

    private void onDescriptionResult(Intent result) {
        Bundle commentResult = DateTimeResultParser.parse(null, result);
        // In visit mode the dialog edited the visit note, which takes the text. Otherwise the text
        // is split into note lines and marks the note as edited. From then on, initDescription
        // shows the plain note instead of the formatted description, and the web view is hidden
        // here for the same reason.
        String commentText = ((String)(commentResult.getSerializable("EDITABLE_TEXT_VIEW"))).trim();
        if (carePlanHost.hasUnsavedChanges()) {
            goal.visitNote = CarePlanUtils.splitIntoChunks(commentText);
            markDirty();
            return;
        }
        List<String> descriptionNote = CarePlanUtils.splitIntoChunks(commentText);
        goal.descriptionNote = descriptionNote;
        goal.noteEdited = true;
        if (descriptionWebView != null) {
            descriptionWebView.setVisibility(View.GONE);
        }
        descriptionText.setText(commentText);
        descriptionText.setVisibility(View.VISIBLE);
        markDirty();
    }

    private void onBarriersResult(Intent data) {
        Bundle result = DateTimeResultParser.parse(null, data);
        // The selection from the barriers dialog is converted back to entities and replaces
        // goal.barriers as a whole. The joined text and the tooltip are then refreshed from the
        // new list.
        ArrayList<GenericCategoryEntity> barriers = toGenericCategoryEntities((ArrayList<GenericCategory>) result.getSerializable("SELECTED_ITEMS"));
        if (barriers != null) {
            goal.barriers = barriers;
        } else {
            goal.barriers = null;
        }
        String barriersStr = getBarriersText();
        barriersText.setText(barriersStr);
        RoverToolTipViewGroup.setToolTip(barriersLayout, barriersStr);
        markDirty();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.deleteGoalTitle);
        builder.setPositiveButton(getString(StringIds.confirmButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                deleteGoal();
            }
        });
        // The message depends on two facts. The first is whether the goal belongs to a template or
        // has links; the second is whether linked short-term goals exist. For example, a template
        // goal with no linked short-term goals gets deleteLinkedGoalMessage, and a plain goal with
        // two linked short-term goals gets deleteGoalWithLinksMessage.
        boolean maskedGoal = CarePlanUtils.hasUnstartedTasks(goal);
        boolean linkedGoal = LongRangeGoalLinker.hasLinkedGoalWithTask(problem, goal);
        boolean resolvableGoals = LongRangeGoalLinker.getLinkedShortGoals(problem, goal).size() > 0;
        String dialogMessage;
        if((maskedGoal || linkedGoal) && resolvableGoals) {
            dialogMessage = getString(StringIds.deleteLinkedGoalWithLinksMessage);
        } else if ((maskedGoal || linkedGoal) && !resolvableGoals) {
            dialogMessage = getString(StringIds.deleteLinkedGoalMessage);
        } else if(!(maskedGoal || linkedGoal) && resolvableGoals) {
            dialogMessage = getString(StringIds.deleteGoalWithLinksMessage);
        } else {
            dialogMessage = getString(StringIds.deleteGoalMessage);
        }
        builder.setMessage(dialogMessage);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(StringIds.cancelButton), null);

        AlertDialog alertDialog = builder.show();
        // Dialogs are handed to the host, like the other alert dialogs in this fragment.
        carePlanHost.onDialogDismissed(alertDialog);
    }

    private void showResolveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.resolveGoalTitle);
        // The short-term warning is prefixed to the template message when open short-term goals
        // remain, so both appear in one message.
        if(LongRangeGoalLinker.hasActiveLinkedGoal(problem, goal)) {
            builder.setMessage(getContext().getString(StringIds.resolveShortTermGoalsMessage) + getContext().getString(StringIds.resolveTemplateGoalMessage));
        } else {
            builder.setMessage(getContext().getString(StringIds.resolveTemplateGoalMessage));
        }
        builder.setCancelable(true);
        // "Resolve all" resolves the template's goals and the linked goals before this one.
        // "Resolve only this" first detaches the goal from its template and unlinks it, then
        // resolves it alone. Cancel leaves everything unchanged.
        builder.setPositiveButton(getContext().getString(StringIds.resolveAllButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                CarePlanUtils.completeOpenTasks(goal);
                LongRangeGoalLinker.resolveLinkedGoals(problem, goal);
                resolveGoal();
            }
        });
        builder.setNegativeButton(getContext().getString(StringIds.resolveOnlyThisButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                CarePlanUtils.cancelGoalTasks(goal);
                LongRangeGoalLinker.cancelLinkedTasks( problem, goal);
                resolveGoal();
          }
        });
        builder.setNeutralButton(getContext().getString(StringIds.cancelResolveButton), null);

        AlertDialog alertDialog = builder.show();
        carePlanHost.onDialogDismissed(alertDialog);
    }

    private void showUnmetDependencyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.resolveGoalTitle);
        // Reached when the goal has no template and no links but still has open short-term goals.
        // Confirming resolves only this goal and leaves the open short-term goals as they are.
        builder.setMessage(getContext().getString(StringIds.resolveLinkedGoalMessage));

        builder.setCancelable(true);
        builder.setPositiveButton(getContext().getString(StringIds.confirmButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                resolveGoal();
            }
        });
        builder.setNegativeButton(getContext().getString(StringIds.cancelButton), null);

        AlertDialog alertDialog = builder.show();
        carePlanHost.onDialogDismissed(alertDialog);
    }

    private void bindViews(View view) {
        // initFooter must run before updateViews, because applyStatus writes into footerView.
        // Every init step must also finish before updateViews, which enables only the views those
        // steps assigned.
        initFooter(view);

        initGoalTitle(view);
        initGoalName(view);

        initGoalRange(view);

        initRecentProgress(view);
        initProgress(view);
        initStartDate(view);
        initExpectedEndDate(view);
        initResolvedDate(view);
        initDescription(view);
        initExpandableNote(view);
        initPriority(view);
        initBarriers(view);
        initPlaceholder(view);

        updateViews();

        // Outside visit mode, and without the additional-goal-fields capability, priority,
        // resolved date and barriers are removed after updateViews has already styled them.
        if (!carePlanHost.hasUnsavedChanges() && !getEpicSettings().hasCapability(HaikuCapability.HP_ADDITIONAL_GOAL_FIELDS)) {
            hideExtraFields(view);
        }
    }

    private void hideExtraFields(View view) {
        prioritySpinner.setVisibility(View.GONE);
        view.findViewById(ViewIds.descriptionTextTitle).setVisibility(View.GONE);
        view.findViewById(ViewIds.resolvedDateTitle).setVisibility(View.GONE);
        resolvedDateView.setVisibility(View.GONE);
        view.findViewById(ViewIds.resolvedDateLayout).setVisibility(View.GONE);
        view.findViewById(ViewIds.resolvedDateDivider).setVisibility(View.GONE);

        // barriersLayout is null when the layout lacks barriers or initBarriers hid them. In that
        // case the barrier title and divider are left alone.
        if (barriersLayout != null){
            barriersLayout.setVisibility(View.GONE);
            view.findViewById(ViewIds.barriersTitle).setVisibility(View.GONE);
            view.findViewById(ViewIds.barriersDivider).setVisibility(View.GONE);
        }
    }

    private void initFooter(View view) {
        footerView = view.findViewById(ViewIds.goalEditFragmentFooter);
    }

    private void initGoalRange(final View view) {
        goalRangeLabel = (TextView)view.findViewById(ViewIds.goalRangeSelectionLabel);
        goalRangeGroup = (RadioGroup)view.findViewById(ViewIds.goalRangeGroup);
        shortTermButton = (RadioButton)view.findViewById(ViewIds.shortTermButton);
        longRangeButton = (RadioButton)view.findViewById(ViewIds.longRangeButton);
        goalRangeIcon = (ImageView)view.findViewById(ViewIds.goalRangeInfoIcon);
        linkedGoalLabel = (TextView)view.findViewById(ViewIds.linkedGoalLabelView);
        linkedGoalSpinner = (CategoryValueSpinner)view.findViewById(ViewIds.linkedGoalValues);
        linkedGoalText = (TextView)view.findViewById(ViewIds.noGoalLinksView);
        goalRangeContainer = view.findViewById(ViewIds.goalRangeLayout);

        // With short-term goals switched off on the host or unsupported by the server, every range
        // control is hidden. linkedGoalView then stays null.
        if (!carePlanHost.canSave() || !carePlanHost.getInterventionRecord().getOverallCarePlan().settings.serverSupportsShortTermGoals) {
            hideGoalRange();
            return;
        }

        // A layout without any one of these views skips range handling entirely, and the range is
        // left as the layout drew it.
        if (goalRangeContainer == null || goalRangeGroup == null || shortTermButton == null
                || longRangeButton == null || goalRangeIcon == null
                || linkedGoalLabel == null || linkedGoalSpinner == null || linkedGoalText == null) {
            return;
        }
        List<GoalEntity> linkedStGoals = getLinkedShortTermGoals();
        boolean linkedGoalsExist = linkedStGoals.size() > 0;
        // The spinner is shown when there are goals to link to; otherwise a text view takes its
        // place. Example: no candidate goals, so linkedGoalText is shown and the spinner is
        // hidden.
        linkedGoalView = linkedGoalsExist ? linkedGoalSpinner : linkedGoalText;
        View hiddenGoalView = linkedGoalsExist ? linkedGoalText : linkedGoalSpinner;
        linkedGoalView.setVisibility(View.VISIBLE);
        hiddenGoalView.setVisibility(View.GONE);
        // The listener is attached before the goal's own range is checked. When toggle changes the
        // checked button, the listener runs, but onGoalRangeChanged finds the same value and does
        // not mark the goal dirty.
        goalRangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onGoalRangeSelected(checkedId);
                onGoalRangeChanged(checkedId);
            }
        });
        RadioButton selectedButton = goal.isLongRangeGoal ? longRangeButton : shortTermButton;
        selectedButton.toggle();
        // Called directly because toggle on a button that is already checked fires no listener.
        // Without this call, the linked-goal views could keep the visibility the layout gave them.
        onGoalRangeSelected(goalRangeGroup.getCheckedRadioButtonId());
        if (linkedGoalsExist) {
            initLinkedGoalSpinner(linkedStGoals);
        }
    }

    // Initialize the linked goal spinner
    private void initLinkedGoalSpinner(List<GoalEntity> linkedGoals) {
        if (linkedGoalSpinner == null || linkedGoals.size() == 0) {
            return;
        }
        List<CategoryValue> linkedGoalValues = new ArrayList<>();
        CategoryValue selectedGoal = null;
        // The goal's current long-range link decides which entry starts selected. If no entry's id
        // equals that goal's id, selectedGoal stays null.
        GoalEntity selectedStGoal = LongRangeGoalLinker.findLongRangeGoal(goal);
        for (GoalEntity stGoal : linkedGoals ) {
            CategoryValue stGoalValue = new CategoryValue(stGoal.displayName, stGoal.id);
            linkedGoalValues.add(stGoalValue);
            if (selectedStGoal != null && TextUtils.equals(stGoalValue.getValue(), selectedStGoal.id)) {
                //pre-selected goal
                selectedGoal = stGoalValue;
            }
        }
        linkedGoalSpinner.setItems(linkedGoalValues, DataRequirement.None);
        // The selection is set only when it differs from what the spinner already shows. The
        // change listener is attached afterwards, so this preset never reaches
        // onLinkedGoalChanged.
        if (!ViewHelper.isSameValueSelected(linkedGoalSpinner, selectedGoal)) {
            linkedGoalSpinner.setSelection(selectedGoal);
        }
        linkedGoalSpinner.setChangeListener(new CategoryValueListener() {
            @Override
            public void accept(CategoryValue newCategoryValue) {
                onLinkedGoalChanged(newCategoryValue);
            }
        });
    }

    private void initGoalName(final View view) {
        goalNameView = (EditableTextView)view.findViewById(ViewIds.goalName);
        if (goalNameView == null) {
            return;
        }
        goalNameView.setText(goal.displayName);
        // The fragment itself receives the name view's text change, which arrives in
        // onActivityResult under EditableTextView's request code.
        goalNameView.setTextChangeListener(this);
    }

    private void initGoalTitle(final View view) {
        TextView goalTitle = (TextView)view.findViewById(ViewIds.goalTitle);
        if (goalTitle == null) {
            return;
        }
        goalTitle.setText(goal.displayName);
    }

    private void initRecentProgress(final View view) {

        // The session turns the stored recent-progress value into a title, and the serial day
        // becomes a Date. Both must be present for the line to show.
        String recentProgress = carePlanHost.getInterventionRecord()
                                                         .getGoalProgressTitle(goal.recentProgress);
        Date recentProgressDate = EpochDateUtils.parseSerialDay(goal.recentProgressDate);

        TextView recentProgressTitle = (TextView) view.findViewById(ViewIds.recentProgressTitle);
        if (recentProgressTitle == null) {
            return;
        }

        if (TextUtils.isEmpty(recentProgress) || recentProgressDate == null) {
            recentProgressTitle.setVisibility(View.GONE);
        } else {
            String dateStr = dateFormatter.format(recentProgressDate,
                                                  "MM/dd/yyyy",
                                                  DateFormat.getDateFormat(getContext()));
            // The formatted date and the progress title fill the recentProgressFormat string, in
            // that order.
            String concat = getString(StringIds.recentProgressFormat, dateStr, recentProgress);
            recentProgressTitle.setText(concat);
        }
    }

    private void initProgress(final View view) {
        progressSpinner = (CategoryValueSpinner)view.findViewById(ViewIds.progressSpinner);
        if (progressSpinner == null) {
            return;
        }
        // The option list is built from the goal's current progress and its own progressOptions. A
        // selection is made only when the goal has a progress value that the spinner does not
        // already show.
        progressOptions = carePlanHost.getInterventionRecord().getGoalProgressOptions(goal.progress, goal.progressOptions
        );
        progressSpinner.setItems(progressOptions, DataRequirement.None);
        CategoryValue selectedCV = carePlanHost.getInterventionRecord().getGoalProgress(goal.progress);
        if (!TextUtils.isEmpty(goal.progress) &&
                !ViewHelper.isSameValueSelected(progressSpinner, selectedCV)) {
            progressSpinner.setSelection(selectedCV);
        }
        progressSpinner.setChangeListener(new CategoryValueListener() {
            @Override
            public void accept(CategoryValue newCategoryValue) {
                onProgressChanged(newCategoryValue);
            }
        });
    }

    private void onProgressChanged(CategoryValue newCategoryValue) {

        // The goal is marked dirty only when the chosen value differs from goal.progress. Picking
        // the current value again does nothing.
        String value = CarePlanUtils.getCategoryValueText(newCategoryValue);

        if (!value.equals(goal.progress)) {
            goal.progress = value;
            markDirty();
        }
    }

    private void initStartDate(final View view) {

        startDateView = (TextView)view.findViewById(ViewIds.startDateValueView);

        // An unparsable or empty stored start date leaves the view blank and startDate null.
        startDate = EpochDateUtils.parseSerialDay(goal.startDate);
        if (startDate != null) {
            startDateView.setText(dateFormatter.format(startDate,
               "MM/dd/yyyy",
               DateFormat.getDateFormat(getContext())));
        }

        // In visit mode the start date cannot be clicked.
        if (!carePlanHost.hasUnsavedChanges()) {
            startDateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Prefer the start date; otherwise use the expected end date if it is in the past.
                    Date currentDate = startDate == null ? (expectedEndDate != null && expectedEndDate.before(new Date()) ? expectedEndDate : null) : startDate;
                    dismissDatePicker();
                    // The last two arguments bracket the choice between ViewHelper's earliest date
                    // and the current expected end date. Once an end date exists, the start date
                    // cannot be picked past it.
                    datePickerDialog = DatePickerDialog2.newInstance("", false,
                                                                     CarePlanUtils.toStartOfDayCalendar(currentDate),
                                                                     false, false, ViewHelper.getEarliestDate(), expectedEndDate);
                    datePickerDialog.setTargetFragment(GoalEditFragment.this, startDateRequest);

                    datePickerDialog.show(getFragmentManager(), "STARTDATEKEY");
                }
            });
        }
    }

    private void initExpectedEndDate(final View view) {

        expectedEndDateView = (TextView)view.findViewById(ViewIds.expectedEndDateValue);
        if (expectedEndDateView == null) {
            return;
        }

        expectedEndDate = EpochDateUtils.parseSerialDay(goal.expectedEndDate);
        if (expectedEndDate != null) {
            expectedEndDateView.setText(dateFormatter.format(expectedEndDate,
                                                           "MM/dd/yyyy",
                                                           DateFormat.getDateFormat(getContext())));
        }
        expectedEndDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Prefer expected end date for the initial date, but if that's missing, use the start date if it is in the future
                Date currentDate;
                if (expectedEndDate != null) {
                    currentDate = expectedEndDate;
                } else if (startDate != null && startDate.after(new Date())) {
                    currentDate = startDate;
                } else {
                    currentDate = null;
                }

                dismissDatePicker();
                // The range runs from the current start date to ViewHelper's far-future date, so
                // the end cannot be set before the start.
                datePickerDialog = DatePickerDialog2.newInstance("", false,
                                                                   CarePlanUtils.toStartOfDayCalendar(currentDate),
                                                                   false, true, startDate, ViewHelper.getFarFutureDate());
                datePickerDialog.setTargetFragment(GoalEditFragment.this, expectedEndDateRequest);

                datePickerDialog.show(getFragmentManager(), "EXPECTEDENDDATEKEY");
            }
        });
    }

    private void confirmResolve() {
        // The checks run in order and the first match wins. A template or linked goal asks how far
        // to resolve; otherwise open short-term goals ask for confirmation; otherwise the goal
        // resolves at once.
        if (CarePlanUtils.hasUnstartedTasks(goal) || LongRangeGoalLinker.hasLinkedGoalWithTask(problem, goal)) {
            showResolveDialog();
        } else if (LongRangeGoalLinker.hasActiveLinkedGoal(problem, goal)) {
            showUnmetDependencyDialog();
        } else {
            resolveGoal();
        }
    }

    private void initResolvedDate(View view) {
        resolvedDateView = (TextView)view.findViewById(ViewIds.resolvedDateValue);
        if (resolvedDateView == null) {
            return;
        }
        resolvedDate = EpochDateUtils.parseSerialDay(goal.resolvedDate);
        if (resolvedDate != null) {
            resolvedDateView.setText(dateFormatter.format(resolvedDate,
                                                          "MM/dd/yyyy",
                                                          DateFormat.getDateFormat(getContext())));
        }
        if (!carePlanHost.hasUnsavedChanges()) {
            resolvedDateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismissDatePicker();
                    // The latest date offered is the moment the picker opens, so a resolved date
                    // cannot lie in the future. The picked date comes back as datePickerRequest
                    // and passes through confirmResolve.
                    datePickerDialog = DatePickerDialog2.
                        newInstance("", false,CarePlanUtils.toStartOfDayCalendar(resolvedDate),
                                    false, true, ViewHelper.getEarliestDate(), new Date());
                    datePickerDialog.setTargetFragment(GoalEditFragment.this, datePickerRequest);

                    datePickerDialog.show(getFragmentManager(), "ENDDATEKEY");
                }
            });
        }
    }

    private void initPriority(final View view) {
        // The same view id is a plain text view in the visit layout and a spinner in the edit
        // layout. Visit mode only shows the priority title, and only when the goal has a priority.
        CategoryValue selectedCV = carePlanHost.getInterventionRecord().getGoalPriority(
                                                                                   goal.priority);

        if (carePlanHost.hasUnsavedChanges()) {
            TextView priorityNameView = (TextView)view.findViewById(ViewIds.goalPriorityValue);
            if (priorityNameView != null) {
                if (!TextUtils.isEmpty(goal.priority)) {
                    priorityNameView.setText(selectedCV.getTitle());
                }
            }
        } else {
            prioritySpinner = (CategoryValueSpinner)view.findViewById(ViewIds.goalPriorityValue);
            if (prioritySpinner == null) {
                return;
            }

            priorityOptions = carePlanHost.getInterventionRecord().getGoalPriorities(goal.priority);
            prioritySpinner.setItems(priorityOptions, DataRequirement.None);
            if (!TextUtils.isEmpty(goal.priority) && !ViewHelper.isSameValueSelected(prioritySpinner, selectedCV)) {
                prioritySpinner.setSelection(selectedCV);
            }
            prioritySpinner.setChangeListener(new CategoryValueListener() {
                @Override
                public void accept(CategoryValue newCategoryValue) {
                    onPriorityChanged(newCategoryValue);
                }
            });
        }
    }

    private void onPriorityChanged(CategoryValue newCategoryValue) {

        // Like onProgressChanged, this writes and marks dirty only when the value actually differs
        // from goal.priority.
        String value = CarePlanUtils.getCategoryValueText(newCategoryValue);

        if (!value.equals(goal.priority)) {
            goal.priority = value;
            markDirty();
        }
    }

    private void initDescription(View view) {
        descriptionLayout = (LinearLayout)view.findViewById(ViewIds.descriptionLayout);
        if (descriptionLayout == null) {
            return;
        }
        descriptionIcon = (ImageView)view.findViewById(ViewIds.commentsIconView);
        descriptionText = (TextView)view.findViewById(ViewIds.commentsText);
        String description = CarePlanUtils.joinNotes(goal.formattedDescription);
        // The plain note is shown once the note has been edited, or when the formatted description
        // is empty. Otherwise the formatted description is rendered as HTML in the web view, and
        // descriptionWebView is assigned only on that path.
        if (goal.noteEdited || TextUtils.isEmpty(description)) {
            String note = CarePlanUtils.joinNotes(goal.descriptionNote);
            descriptionText.setText(note);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionWebView = (ClickableWebView)view.findViewById(ViewIds.descriptionWebView);
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionWebView.loadHtml(description, null);
        }
    }

    private void initExpandableNote(View view) {
        ExpandableTextView descriptionNoteTextView = (ExpandableTextView)view.findViewById(ViewIds.descriptionNote);
        if (descriptionNoteTextView == null) {
            return;
        }

        LinearLayout descriptionNoteLayout = (LinearLayout)view.findViewById(ViewIds.descriptionTextLayout);
        String descriptionNote = CarePlanUtils.joinNotes(goal.descriptionNote);

        // A blank or whitespace-only note hides its whole section instead of showing an empty
        // expandable text.
        if (descriptionNote.trim().equals("")) {
            descriptionNoteLayout.setVisibility(View.GONE);
        } else {
            descriptionNoteTextView.setText(descriptionNote);
        }
    }

    private void initBarriers(View view) {
        barriersLayout = (RelativeLayout)view.findViewById(ViewIds.barriersValues);
        if (barriersLayout == null) {
            return;
        }
        SettingsEntity settings = carePlanHost.getInterventionRecord().getOverallCarePlan().settings;
        // With no settings, or barriers turned off, the section's title is hidden. barriersLayout
        // is set to null so that updateViews and hideExtraFields skip barriers.
        if (settings == null || !settings.showBarriers) {
            view.findViewById(ViewIds.barriersTitleLayout).setVisibility(View.GONE);
            barriersLayout = null;
            return;
        }
        barriersText = (TextView)view.findViewById(ViewIds.barriersText);
        barriersCountView = (TextView)view.findViewById(ViewIds.barriersCountText);
        barriersIcon = (ImageView)view.findViewById(ViewIds.barriersIcon);

        // Set barrier values on screen
        String barriersStr = getBarriersText();
        barriersText.setText(barriersStr);
        RoverToolTipViewGroup.setToolTip(barriersLayout, barriersStr);

        // Show the barriers count when the barriers text is ellipsized
        if (barriersLayoutListener == null) barriersLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isEllipsized = false;
                Layout layout = barriersText.getLayout();
                if (layout != null) {
                    int lineCount = layout.getLineCount();
                    if (lineCount > 0) {
                        if (layout.getEllipsisCount(lineCount - 1) > 0) {
                            isEllipsized = true;
                        }
                    }
                }

                if (isEllipsized) {
                    barriersCountView.setText("(" + goal.barriers.size() + ")");
                } else {
                    barriersCountView.setText(null);
                }
            }
        };
        barriersText.getViewTreeObserver().removeOnGlobalLayoutListener(barriersLayoutListener);
        barriersText.getViewTreeObserver().addOnGlobalLayoutListener(barriersLayoutListener);

        barriersLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the picker with the goal's current barriers preselected. The result
                // arrives under barriersRequest.
                showBarriersDialog(goal.barriers);
            }
        });
    }

    private void initPlaceholder(View view) {
        LinearLayout placeholderView = (LinearLayout)view.findViewById(ViewIds.goalEditFragmentPlaceholderView);
    }

    // Enables or disables the editable views according to the goal status.
    private void updateViews() {
        // applyStatus both draws the footer and decides whether editing is allowed, so the footer
        // is refreshed whenever the views are.
        boolean enabled = applyStatus();
        boolean isStruckThrough = goal.status.equals("3");
        boolean isReadOnly = getEpicSettings().getServerInfo().isReadOnly();

        updateGoalRange(enabled,isReadOnly);

        if (goalNameView != null) {
            goalNameView.setEnabled(enabled);
            goalNameView.setStrikethrough(isStruckThrough);
        }
        if (progressSpinner != null) {
            progressSpinner.setEnabled(enabled);
        }

        if (prioritySpinner != null) {
            prioritySpinner.setEnabled(enabled);
        }

        // In visit mode the start and resolved date views have no click listener, so their enabled
        // styling is left alone; the expected end date is styled in both modes.
        if (startDateView != null && !carePlanHost.hasUnsavedChanges()) {
            ViewHelper.setEnabledWithIcon(startDateView, enabled, getContext());
        }

        if (expectedEndDateView != null) {
            ViewHelper.setEnabledWithIcon(expectedEndDateView, enabled, getContext());
        }

        if (!carePlanHost.hasUnsavedChanges() && resolvedDateView != null) {
            ViewHelper.setEnabledWithIcon(resolvedDateView, enabled, getContext());
        }
        if (barriersLayout != null) {
            barriersLayout.setEnabled(enabled);
        }

        // Description edits go through editComments, which may ask for confirmation first.
        // ViewHelper attaches this listener according to the enabled flag.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editComments();
            }
        };
        if (descriptionLayout != null) {
            ViewHelper.updateActionButton(enabled, descriptionLayout, descriptionIcon, descriptionWebView, clickListener, getContext());
        }
        if (barriersLayout != null) {
            ViewHelper.setIconEnabled(enabled, barriersIcon, getContext());
        }

        // In read-only mode the barriers stay locked even when the goal is editable. The tooltip
        // then explains this instead of listing barriers.
        if (isReadOnly) {
            if (barriersLayout != null) {
                barriersLayout.setEnabled(false);
                ViewHelper.setIconEnabled(false, barriersIcon, getContext());
                String comment = getString(StringIds.readOnlyMessage);
                RoverToolTipViewGroup.setToolTip(barriersLayout, comment);
            }
        }
        // The menu is rebuilt because the status that decides its items may have just changed.
        getHostActivity().invalidateOptionsMenu();
    }

    private void updateGoalRange(boolean enabled, boolean isReadOnly) {
        if (goalRangeGroup != null && goalRangeIcon != null && linkedGoalSpinner != null) {
            // Read-only mode disables the range and the link spinner regardless of the goal's
            // status, and both get the read-only tooltip.
            if (isReadOnly) {
                String readOnlyMessage = getString(StringIds.readOnlyMessage);
                RoverToolTipViewGroup.setToolTip(goalRangeGroup, readOnlyMessage);
                RoverToolTipViewGroup.setToolTip(linkedGoalSpinner, readOnlyMessage);
                enabled = false;
            }
            ViewHelper.setGoalRangeEnabled(enabled, goalRangeGroup, goalRangeIcon);
            linkedGoalSpinner.setEnabled(enabled);

            if (!isReadOnly){
                List<GoalEntity> linkedGoals = LongRangeGoalLinker.getLinkedShortGoals(problem, goal);
                // A long-range goal that already has linked short-term goals, sent or unsent,
                // keeps its range locked even when editing is allowed. Its tooltip explains the
                // lock. The link spinner keeps the enabled state set above.
                if (goal.isLongRangeGoal && (linkedGoals.size() > 0 || goal.hasUnsentLinkedShortTermGoals)) {
                    ViewHelper.setGoalRangeEnabled(false, goalRangeGroup, goalRangeIcon);
                    String unresolveTooltip = getString(StringIds.longRangeGoalLockedMessage);
                    RoverToolTipViewGroup.setToolTip(goalRangeGroup, unresolveTooltip);
                }
            }
        }
    }

    private void hideGoalRange() {
        for (View view : new View[] {
            goalRangeLabel,
            goalRangeGroup,
            shortTermButton,
            longRangeButton,
            goalRangeIcon,
            linkedGoalLabel,
            linkedGoalSpinner,
            linkedGoalText,
            goalRangeContainer}) {

            // Any of these may be null when called from initGoalRange, so each is checked
            // separately.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void onGoalRangeSelected(int selectedRange) {
        // Short-term shows the link picker and long-range hides it. Other ids, such as -1 from a
        // cleared group, change nothing here.
        if (selectedRange == ViewIds.shortTermButton) {
            setLinkedGoalVisible(true);
        } else if (selectedRange == ViewIds.longRangeButton) {
            setLinkedGoalVisible(false);
        }
    }

    private void onGoalRangeChanged(int newGoalRange) {
        boolean isLongRangeGoal = goal.isLongRangeGoal;
        boolean newValue;
        if (newGoalRange == ViewIds.shortTermButton) {
            newValue = false;
        } else if (newGoalRange == ViewIds.longRangeButton) {
            newValue = true;
        } else {
            // A group with no checked button reports -1 and lands here, so clearing the goal range
            // group would throw.
            throw new IllegalArgumentException("The checkedId parameter must match one of the radio buttons' ids "
                                                   + "from the goal range radio group.");
        }

        if (isLongRangeGoal != newValue) {
            goal.isLongRangeGoal = newValue;
            markDirty();
        }
    }

    private void onLinkedGoalChanged(CategoryValue newCategoryValue) {
        GoalEntity parentGoal = LongRangeGoalLinker.findLongRangeGoal(goal);
        // The current link counts as empty when the linker cannot find the linked long-range goal,
        // even if linkedLongRangeGoalID holds a value.
        String currentLinkId = parentGoal != null
            ? goal.linkedLongRangeGoalID
            : "";

        String selectedId = newCategoryValue != null ? newCategoryValue.getValue() : null;
        // True when both ids are empty or they are equal, so the goal is written only for a real
        // change. Example: current "" and a null selection leave the goal as is, while current "A"
        // and selection "B" store "B" and mark the goal dirty.
        boolean valueChanged = (TextUtils.isEmpty(currentLinkId) && TextUtils.isEmpty(selectedId)) || TextUtils.equals(currentLinkId, selectedId);

        if (!valueChanged) {
            goal.linkedLongRangeGoalID = selectedId;
            markDirty();
        }
    }

    private void setLinkedGoalVisible(boolean visible) {
        int newVisibility = visible ? View.VISIBLE : View.GONE;

        linkedGoalLabel.setVisibility(newVisibility);
        linkedGoalView.setVisibility(newVisibility);

        // Only the spinner carries a link value. Hiding it clears the link, and showing it again
        // reapplies the spinner's selected goal. Switching from long-range back to short-term
        // therefore restores the previous link.
        if (linkedGoalView == linkedGoalSpinner) {
            if (visible) {
                CategoryValue selectedValue = (CategoryValue)linkedGoalSpinner.getSelectedItem();
                if (selectedValue != null) {
                    onLinkedGoalChanged(selectedValue);
                }
            } else {
                onLinkedGoalChanged(null);
            }
        }
    }

    // Date methods
    private void resolveGoal() {
        // Applies the last date from the resolve picker. When resolving from the menu without
        // picking a date, this may be null, and the goal's resolved date is then emptied.
        resolvedDate = pendingResolvedDate;
        goal.status = "2";

        // The linker is told of the resolution after the status is set and before the date is
        // written.
        LongRangeGoalLinker.completeLinkedTasks(problem, goal);

        if (resolvedDate != null) {
            resolvedDateView.setText(dateFormatter.format(resolvedDate,
                                                          "MM/dd/yyyy",
                                                          DateFormat.getDateFormat(getContext())));
            goal.resolvedDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(resolvedDate)));
        } else {
            resolvedDateView.setText("");
            goal.resolvedDate = "";
        }
        markDirty();
        // updateViews runs after markDirty, so the footer shows the resolved status with its
        // reopen action and the editable views are locked.
        updateViews();
    }

    private void reopenGoal() {
        // Only the status changes. The resolved date, if any, is left as it was.
        goal.status = "1";
        markDirty();
        updateViews();
    }

    private void dismissDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    private void clearResolvedDate() {
        // This is the reopen action for a resolved goal. It both empties the resolved date and
        // sets status "1", then refreshes the views so editing is unlocked again.
        resolvedDate = null;
        resolvedDateView.setText("");
        goal.resolvedDate = "";
        goal.status = "1";
        markDirty();
        updateViews();
    }

    // Mark the Goal dirty and refresh the options menu
    private void markDirty() {
        // Every edit funnels through here. The session hears about the change, and the menu is
        // recomputed, because Resolve and Delete depend on the goal's state.
        goal.dirty = true;
        carePlanHost.getInterventionRecord().markProblemDirty();
        getHostActivity().invalidateOptionsMenu();
    }

    // Footer view methods; returns whether the goal can be edited
    private boolean applyStatus() {
        // The checks run in order and the first match decides the footer. Example: on a deleted
        // problem, a goal with status "2" shows the deleted status with no reopen action. Only
        // when no check matches is the footer hidden and editing allowed.
        View view = getView();
        TextView actionStatusTV = (TextView)view.findViewById(ViewIds.goalEditFragmentFooterStatusIG);
        TextView actionButtonTV = (TextView)view.findViewById(ViewIds.goalEditFragmentFooterActionIG);

        footerView.setVisibility(View.VISIBLE);
        // A blocked host draws its own status text into the footer views.
        if (carePlanHost.isLoading()) {
            carePlanHost.bindDateFields(actionStatusTV, actionButtonTV);
            return false;
        } else if (!TextUtils.isEmpty(problem.deletionDate)) {
            showDeletedStatus(actionStatusTV,actionButtonTV);
            return false;
        } else if (!TextUtils.isEmpty(problem.resolvedDate) && !carePlanHost.hasUnsavedChanges()) {
            showResolvedStatus(actionStatusTV,actionButtonTV);
            return false;
        } else if (LongRangeGoalLinker.isLinkedGoalDeleted(goal)) {
            showCombinedStatus(actionStatusTV, actionButtonTV);
            return false;
        } else if (LongRangeGoalLinker.isLinkedGoalResolved(goal)) {
            showStatusNoAction(actionStatusTV, actionButtonTV);
            return false;
        } else if (goal.status.equals("2")) {
            showStatusWithReopen(actionStatusTV, actionButtonTV);
            return false;
        } else if (goal.status.equals("3")) {
            showStatusWithAction(actionStatusTV, actionButtonTV);
            return false;
        } else {
            footerView.setVisibility(View.GONE);
        }

        return true;
    }

    private void showCombinedStatus(TextView statusTextView, TextView actionTextView) {
        // Combines the status text for status "3" with the no-action text. No action is offered,
        // because the parent goal holds the lock.
        String statusText = getString(StringIds.goalAddedStatus) + " "
            + getString(StringIds.goalNoActionStatus);
        statusTextView.setText(statusText);
        actionTextView.setVisibility(View.GONE);
    }

    private void showStatusNoAction(TextView statusTextView, TextView actionTextView) {
        String statusText = getString(StringIds.goalNoActionStatus);
        statusTextView.setText(statusText);
        actionTextView.setVisibility(View.GONE);
    }

    private void showDeletedStatus(TextView statusTextView, TextView actionTextView) {
        String statusText = getString(StringIds.goalDeletedStatus);
        statusTextView.setText(statusText);
        actionTextView.setVisibility(View.GONE);
    }

    private void showResolvedStatus(TextView statusTextView, TextView actionTextView) {
        String statusText = getString(StringIds.problemResolvedStatus);
        statusTextView.setText(statusText);
        actionTextView.setVisibility(View.GONE);
    }

    private void showStatusWithReopen(TextView statusTextView, TextView actionTextView) {
        String statusText = getString(StringIds.goalResolvedStatus);
        String actionText = getString(StringIds.reopenAction);
        statusTextView.setText(statusText);
        actionTextView.setText(actionText);
        // The reopen action is attached each time this status is shown. It clears the resolved
        // date and returns the goal to status "1".
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearResolvedDate();
            }
        });
    }

    private void showStatusWithAction(TextView statusTextView, TextView actionTextView){
        String statusText = getString(StringIds.goalAddedStatus);
        String actionText = getString(StringIds.reactivateAction);
        statusTextView.setText(statusText);
        actionTextView.setText(actionText);
        // For status "3" the action only restores status "1", through reopenGoal.
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reopenGoal();
            }
        });
    }

    private void updateTitle() {
        setTitle(StringIds.goalEditTitle);
        setSubtitle(CommonStrings.DEFAULT_SUBTITLE);

        // Disable the patient summary popup and hide any tooltip
        ((IRoverContext)getHostActivity()).setPatientSummaryPopupEnabled(false);
        ((IRoverContext)getHostActivity()).hideTooltip();
    }

    private List<GoalEntity> getLinkedShortTermGoals() {
        List<GoalEntity> linkedGoals;
        GoalEntity parentGoal = LongRangeGoalLinker.findLongRangeGoal(goal);
        // Despite its name, this returns the long-range goals this goal may link to. When the
        // current parent exists but is no longer active, the list holds only that parent. The
        // spinner then shows the inactive parent and offers nothing else.
        if (parentGoal == null || CarePlanUtils.isGoalActive(parentGoal)) {
            linkedGoals = LongRangeGoalLinker.getActiveLongRangeGoals(problem, goal);
        } else {
            linkedGoals = new ArrayList<>();
            linkedGoals.add(parentGoal);
        }
        return linkedGoals;
    }

    // Retrieve barriers (key-value)
    private String getBarriersText() {
        List<GenericCategoryEntity> barriers = goal.barriers;
        // Joins the barrier titles with ", ". Example: barriers titled "Cost" and "Transport" give
        // "Cost, Transport". No barriers at all give "".
        if (barriers == null) {
            return "";
        }
        String barriersStr= "";
        for(GenericCategoryEntity barrier : barriers){
            if(!TextUtils.isEmpty(barriersStr)){
                barriersStr = barriersStr.concat(", ");
            }
            barriersStr = barriersStr.concat(barrier.Title);
        }
        return barriersStr;
    }

    // Load Goal data
    private void loadGoal() {
        // Both problem and goal must come back from the session. If either is null, an error toast
        // appears and the fragment navigates back; no view is bound.
        loadGoalData();
        if(problem != null && goal != null){
            View view = getView();
            view.setVisibility(View.VISIBLE);
            bindViews(view);
            // Pended text and barriers are restored only after bindViews, because reopening the
            // editors relies on views those steps assign.
            restorePendedText();
            openBarriersIfNeeded();
        }else{
            showLoadError();
        }
    }

    private void showLoadError(){
        Toast.makeText(getContext(), StringIds.goalLoadError, Toast.LENGTH_LONG).show();
        getHostActivity().onBackPressed();
    }

    private void openBarriersIfNeeded(){
        // While editing is blocked, any pended barrier selection is discarded instead of reopened.
        if(carePlanHost.isLoading()){
            carePlanHost.getInterventionRecord().setPendingCategories(null, "");
            return;
        }
        List<GenericCategoryEntity> barrierValues = carePlanHost.getInterventionRecord().getPendingCategories();
        if(barrierValues == null){
            return;
        }
        // If this goal isn't the one the pended barriers belong to and wasn't
        // last edited by the current user, clear the pended barriers
        if(!carePlanHost.getInterventionRecord().getStatusMessage().equals(goal.previousState) &&
            !goal.lastEditedByCurrentUser){
            carePlanHost.getInterventionRecord().setPendingCategories(null, "");
            return;
        }
        // Reopens the barriers picker with the pended selection instead of the goal's saved
        // barriers.
        showBarriersDialog(barrierValues);
    }

    private void restorePendedText(){
        // While editing is blocked, the pended text and its display-name flag are reset so nothing
        // reopens later.
        if(carePlanHost.isLoading()){
            carePlanHost.getInterventionRecord().setErrorState(false, "", "");
            return;
        }
        String pendedComment = carePlanHost.getInterventionRecord().getErrorMessage();
        if (TextUtils.isEmpty(pendedComment)) {
            return;
        }
        // If this goal isn't the one the pended text belongs to and wasn't
        // last edited by the current user, clear the pended text
        if (!carePlanHost.getInterventionRecord().getStatusMessage()
                             .equals(goal.previousState) &&
             !goal.lastEditedByCurrentUser) {
            carePlanHost.getInterventionRecord().setErrorState(false,
                                "",
                                "");
            return;
        }

        // The session's flag chooses the editor to reopen. For a display name, the pended text is
        // loaded into the name view and a click is simulated; otherwise the description dialog
        // opens with the pended text.
        if (carePlanHost.getInterventionRecord().hasError()) {
            // Reopen the goal name edit
            goalNameView.setPendedText(carePlanHost.getInterventionRecord().getErrorMessage());
            goalNameView.performClick();
        } else {
            // Reopen the description edit
            showCommentDialog(pendedComment);
        }
    }

    // Delete Goal from Problem
    private void deleteGoal() {
        // The goal is detached from its template and removed from the problem through the linker
        // before marking dirty. The editor then closes, so this fragment never shows a deleted
        // goal.
        CarePlanUtils.cancelGoalTasks(goal);
        LongRangeGoalLinker.cancelLinkedGoals(problem, goal);
        markDirty();
        carePlanHost.dismissDialog();
    }

    // Loads the Problem and Goal from the session
    private void loadGoalData() {
        // Both values are read fresh from the session on every load; nothing cached in this
        // fragment is reused.
        CarePlanSession sess = carePlanHost.getInterventionRecord();
        problem = sess.getSelectedProblem();
        goal = sess.getSelectedGoal();
    }

    private void showCommentDialog(final String comment) {
        // Does nothing while another dialog is already showing, so a pended restore cannot stack a
        // second editor.
        if(ViewHelper.hasDialogFragment(getFragmentManager())){
            return;
        }
        if (carePlanHost.hasUnsavedChanges()) {
            showVisitNoteDialog(comment);
            return;
        }
        String dialogTitle = getContext().getString(StringIds.descriptionTitle);
        EditTextDialog commentDialog;
        // A non-empty comment argument, such as pended text, wins over the goal's stored note.
        // Callers that pass "" get the current description note.
        if (!TextUtils.isEmpty(comment)) {
            commentDialog = EditTextDialog.newInstanceWithOptions(comment, dialogTitle, 30000, false, false);
        } else {
            commentDialog = EditTextDialog.newInstanceWithOptions(CarePlanUtils.joinNotes(goal.descriptionNote), dialogTitle, 30000, false, false);
        }

        // Results come back under commentRequest and are handled by onDescriptionResult.
        commentDialog.setTargetFragment(GoalEditFragment.this, commentRequest);
        commentDialog.show(getFragmentManager(), "FORMATTED_GOAL_COMMENTS");
    }

    private void showVisitNoteDialog(final String comment) {
        String dialogTitle = getContext().getString(StringIds.visitNoteTitle);
        EditTextDialog commentDialog;
        // The visit-mode dialog opens on the goal's visit note instead of its description, and its
        // result also returns under commentRequest.
        if (!TextUtils.isEmpty(comment)) {
            commentDialog = EditTextDialog.newInstanceWithOptions(comment, dialogTitle, 30000, true, true);
        } else {
            commentDialog = EditTextDialog.newInstanceWithOptions(CarePlanUtils.joinNotes(goal.visitNote), dialogTitle, 30000, true, true);
        }

        commentDialog.setTargetFragment(GoalEditFragment.this, commentRequest);
        commentDialog.show(getFragmentManager(), "FORMATTED_GOAL_COMMENTS");
    }

    // Launch the barriersDialogFragment
    private void showBarriersDialog(List<GenericCategoryEntity> barriers) {
        // The progress bar is shown only around creating and showing the dialog. showContent runs
        // right after show returns.
        showProgressBar();
        CategoryDialogFragment mBarriersDialogFragment = CategoryDialogFragment.newInstance("IGO",
                                                                                            "20065",
                                                                                            getString(StringIds.barriersDialogTitle),
                                                                                            toGenericCategories(barriers),
                                                                                            true);
        mBarriersDialogFragment.setTargetFragment(GoalEditFragment.this, barriersRequest);
        mBarriersDialogFragment.show(getFragmentManager(), "BARRIERSKEY");
        showContent();
    }

    // Called when description option clicked
    private void editComments() {
        // A visible formatted description is replaced by plain text once edited, as
        // onDescriptionResult hides the web view. So the user must confirm before the editor
        // opens. Without a visible web view, the editor opens directly.
        if (descriptionWebView != null && descriptionWebView.getVisibility() != View.GONE) {
            // Ask for confirmation before editing the formatted description
            AlertDialog.Builder dialog  = new AlertDialog.Builder(getContext());
            dialog.setTitle(StringIds.descriptionTitle);
            dialog.setPositiveButton(getString(StringIds.confirmButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    showCommentDialog("");
                }
            });
            dialog.setMessage(getString(StringIds.overwriteDescriptionMessage));
            dialog.setCancelable(true);
            dialog.setNegativeButton(getString(StringIds.cancelButton),null);
            AlertDialog alertDialog = dialog.show();
            carePlanHost.onDialogDismissed(alertDialog);
        } else {
            showCommentDialog("");
        }
    }

    // Converts barrier entities to generic categories
    private ArrayList<GenericCategory> toGenericCategories(List<GenericCategoryEntity> barriers){
        // Copies title, abbreviation and value field by field into new objects, because the
        // barriers dialog takes GenericCategory while the goal stores GenericCategoryEntity.
        ArrayList<GenericCategory> genericCategories = new ArrayList<GenericCategory>();
        if (barriers == null) {
            return genericCategories;
        }
        for(GenericCategoryEntity barrier : barriers){
            GenericCategory gc = new GenericCategory();
            gc.setTitle(barrier.Title);
            gc.setAbbreviation(barrier.Abbreviation);
            gc.setValue(barrier.Value);
            genericCategories.add(gc);
        }
        return genericCategories;
    }

    private static ArrayList<GenericCategoryEntity> toGenericCategoryEntities(List<GenericCategory> barriers){
        // The reverse copy, used for the barriers dialog's result. The returned list is always
        // new, never the one passed in.
        ArrayList<GenericCategoryEntity> genericCategories = new ArrayList<GenericCategoryEntity>();
        for(GenericCategory barrier : barriers){
            GenericCategoryEntity gc = new GenericCategoryEntity();
            gc.Value = barrier.getValue();
            gc.Abbreviation = barrier.getAbbreviation();
            gc.Title = barrier.getTitle();
            genericCategories.add(gc);
        }
        return genericCategories;
    }

}
