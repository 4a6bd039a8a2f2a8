/*
 * Shows one care-plan problem from the host's session and lets the user edit it, inside a parent
 * ProblemDetailView that supplies the session, the loading state and dialog registration.
 * onCreateView picks a read-only or an editable layout from host.hasUnsavedChanges().
 * refreshContent then loads the selected problem, binds each field and resumes any pended edit.
 * Picker and text dialogs target this fragment with request codes, and their results reach
 * onActivityResult. Each result changes the shared ProblemEntity and ends in saveProblem, which
 * marks the problem dirty and hands it to the session.
 */
package app.careplan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.careplan.reusableUIcomponents.ClickableWebView;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditTextDialog;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditableTextView;
import com.brivitra.clinical.components.views.ExpandableTextView;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import app.res.CarePlanMenus;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.fragments.CarePlanFragment.CarePlanItem;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;
import careplan.session.CarePlanSession.EditMode;
import app.careplan.view.ProblemDetailView;

import java.util.Date;
import java.util.List;

/**
 * This class is the view representing a single problem in the care plan.
 */
public class ProblemEditFragment extends BaseFragment implements BackPressHandler, CarePlanItem
{
    /**
     * Request codes passed to setTargetFragment so onActivityResult can tell which dialog
     * returned. They only need to differ from each other and from the EditableTextView and
     * EditTextDialog codes tested there.
     */
    private static final int ONSET_DATE_REQUEST = -961740566;
    private static final int RESOLVED_DATE_REQUEST = -2130563435;
    private static final int DESCRIPTION_REQUEST = -1587151625;

    /**
     * The problem being shown, taken from the session's selected problem by loadProblem and
     * changed in place. It is null until refreshContent runs, and every save hands this same
     * object back to the session.
     */
    private ProblemEntity problem;
    private LinearLayout descriptionLayout;
    private ClickableWebView descriptionWebView;
    private TextView descriptionTextView;
    private ImageView expandIcon;
    private View deletionView;
    private CategoryValueSpinner prioritySpinner;
    private TextView onsetDateView;
    private TextView resolvedDateView;
    private EditableTextView displayNameView;
    /**
     * Dates last bound in the editable layout. onsetDate also becomes the lower bound of the
     * resolved-date picker.
     */
    private Date resolvedDate;
    private Date onsetDate;
    private DateFormatter dateFormatter;
    /**
     * Only one picker is kept. dismissDatePicker closes it before a new one replaces it, and again
     * on pause.
     */
    private DatePickerDialog2 datePickerDialog;
    /**
     * The parent fragment, cast in onCreateView. Most methods call it without a null check, so
     * this fragment has to be nested inside a ProblemDetailView.
     */
    private ProblemDetailView host;

    /**
     * Bind the delete problem menu option.
     *
     * @param menu          the menu container
     * @param menuInflater  the inflater for bloating the menu layout
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Adds the delete item, which onPrepareOptionsMenu then shows or hides.
        menuInflater.inflate(CarePlanMenus.problem_edit_menu, menu);
    }

    /**
     * Bind the layout resource.
     *
     * @param inflater the inflater for binding the layout
     * @param container the binding container
     * @param savedInstanceState the saved state to recreate the view
     * @return the binded view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getParentFragment is cast without a check, so any other parent throws ClassCastException
        // here.
        host = (ProblemDetailView) getParentFragment();

        // A true hasUnsavedChanges selects the read-only layout. The init methods repeat the same
        // test to choose which view ids to look up, so the two must stay in step.
        View view = host.hasUnsavedChanges() ?
                inflater.inflate(LayoutIds.layout_read_only, container, false)
                : inflater.inflate(LayoutIds.layout_editable, container, false);

        dateFormatter = getHaikuApplication().getDateFormatter();
        // The chosen layout is handed to BaseFragment through setContentView, and the value from
        // super.onCreateView is what gets returned.
        setContentView(view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Clear web view reference.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the reference means updateViews and confirmDescriptionClear find no web view
        // once the view hierarchy is gone.
        descriptionWebView = null;
    }

    /**
     * Propagate the problem delete.
     *
     * @param item the menu option
     * @return    true if consumed, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the delete item is handled here. It asks for confirmation before anything changes.
        if(item.getItemId() == ViewIds.menu_option_care_plan_delete)
        {
                showDeleteDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hide the keyboard and dialog on exit.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Hides the keyboard, closes any date picker, tells the host its dialog went away and
        // turns side navigation back on, undoing what onResume switched off.
        InputMethodManager inputMgr = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getView() != null)
            inputMgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        dismissDatePicker();
        if(host != null)
            host.onGoalUnpicked(this);
        // The test uses getHaikuActivity while the cast uses getHostActivity, which has to
        // implement IRoverContext.
        if(getHaikuActivity() != null)
            ((IRoverContext) getHostActivity()).setSideNavigationEnabled(true);
        ViewHelper.hideKeyboard(getContext());
    }

    /**
     * Conditionally enable the delete option
     * @param menu    the menu to bind
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem deleteAction = menu.findItem(ViewIds.menu_option_care_plan_delete);
        // The item starts hidden and is shown only when every early return is passed: there are no
        // unsaved changes, nothing is loading, the app is online and CarePlanUtils reports the
        // problem as open.
        deleteAction.setVisible(false);

        if(host.hasUnsavedChanges()) return;

        if(host.isLoading()) return;

        if(getHaikuApplication().isOffline()) return;

        if (CarePlanUtils.isProblemOpen(problem))
            deleteAction.setVisible(true);

    }

    /**
     * Bind and bootstrap the view.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Edit mode is set here and is cleared only in onBackPressed2.
        host.getInterventionRecord().setEditMode(EditMode.PROBLEM_EDIT);
        if(getHaikuActivity()!= null)
            ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        configureToolbar();
        showContent();
        // Reports this fragment to the host through its onGoalPicked callback.
        host.onGoalPicked(this);

        // Content is loaded here only when the host says it is not editable. Otherwise it waits
        // for refresh().
        if(!host.isEditable()) refreshContent();
    }

    /**
     * Hide the view until its content is loaded and enable the options menu.
     *
     * @param view the created view
     * @param savedInstanceState the saved state to recreate the view
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The view stays GONE until refreshContent makes it visible after the problem loads.
        view.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        showContent();
    }

    /**
     * Refresh the view content.
     */
    @Override
    public void refresh()
    {
        refreshContent();
    }

    /**
     * Reset the edit mode and let the back press proceed.
     *
     * @return   false
     */
    @Override
    public boolean onBackPressed()
    {
        host.getInterventionRecord().setEditMode(EditMode.NONE);
        // Returning false lets the back press go on to default handling once edit mode is cleared.
        return false;
    }

    /**
     * Handle result from date dialog or text dialog.
     *
     * @param resultCode the request code
     * @param resultId    the result Id
     * @param intent     the data returned
     */
    @Override
    public void onActivityResult(int resultCode, int resultId, Intent intent)
    {
        // Cancelled or failed results go straight to the base class. The first argument carries
        // the code given to setTargetFragment and is compared with each dialog's request code.
        if(resultId != Activity.RESULT_OK)
        {
            super.onActivityResult(resultCode, resultId, intent);
            return;
        }

        if(resultCode == ONSET_DATE_REQUEST)
        {
            handleOnsetResult(intent);
        }
        else if (resultCode == RESOLVED_DATE_REQUEST)
        {
            handleResolvedDateResult(intent);
        }
        else if(resultCode == EditableTextView.TEXT_EDIT_REQUEST_CODE)
        {
            handleDisplayNameResult(intent);
        }
        //If DESCRIPTION_REQUEST it is a text change for Problem Description.
        else if(resultCode == DESCRIPTION_REQUEST)
        {
            handleDescriptionResult(intent);
        }
        //If this is the EDIT_TEXT_REQUEST_CODE, it is a text change from EditTextDialog
        else if(resultCode == EditTextDialog.EDIT_TEXT_REQUEST_CODE)
        {
            // Clears the name's pended text. It then passes the dialog's text, the problem's
            // previousState and whether the display name was being edited to
            // host.showConfirmation, rather than saving here.
            displayNameView.setPendedText("");
            Bundle data = DateTimeResultParser.extractBundle(null, intent);
            boolean isEditingDisplayName = data.getBoolean("Edit_Text_Dialog_Editing_Display_Name");
            String editTextDialogReturnData = data.getString("EDITABLE_TEXT_VIEW");
            host.showConfirmation(editTextDialogReturnData, problem.previousState, isEditingDisplayName);
        }
        else
        {
            super.onActivityResult(resultCode, resultId, intent);
        }
    }

    /**
     * Reload the problem and rebind the views.
     */
    private void refreshContent()
    {
        // The view has to exist here; this runs from onResume or refresh after the view is
        // created.
        View view = getView();
        view.setVisibility(View.VISIBLE);
        loadProblem();
        // A missing selected problem shows a toast and sends a back press instead of binding
        // anything.
        if(problem == null)
        {
            showErrorAndClose();
            return;
        }
        bindAllViews(view);
        // This runs after binding because it may click displayNameView or open the comment dialog,
        // and both need the bound problem.
        resumePendingEdit();
    }

    /**
     * Create all the binded and optional views.
     *
     * @param view    the view holder
     */
    private void bindAllViews(View view)
    {
        // deletionView is bound first because updateViews, through isEditable, sets its
        // visibility.
        initDeletionView(view);

        initDisplayName(view);
        initPriority(view);
        initOnsetDate(view);
        initResolvedDate(view);
        initDescription(view);
        initNotes(view);

        // updateViews runs last so every widget exists before it is enabled, disabled or struck
        // through.
        updateViews();
    }


    /**
     * Shows the View for deleted problems. This view will show the reason of the deleted problem and
     * an option to undo the delete.
     *
     * @param deletionStatusView    The view that displays the status of the deleted problem
     * @param undoDeleteView        The view that displays an option to undo the delete
     */
    private void showDeletedState(TextView deletionStatusView, TextView undoDeleteView)
    {
        // Shows the other_reason text and an undo action that clears deletionDate and saves.
        deletionStatusView.setText(getString(StringIds.other_reason));
        undoDeleteView.setText(getString(StringIds.undo_delete));
        undoDeleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                undoDelete();
            }
        });
    }

    /**
     * Get current problem from session.
     */
    private void loadProblem()
    {
        // Replaces the problem reference on every refresh.
        problem = host.getInterventionRecord().getSelectedProblem();
    }

    /**
     * Configure the toolbar with title, and type.
     */
    private void configureToolbar()
    {
        setTitle(StringIds.edit_problem);
        setSubtitle(CommonStrings.PLANNED_ENCOUNTER_DETAILS);
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
        ((IRoverContext) getHostActivity()).hideTooltip();
    }

    /**
     * Show the error message and close on any error state.
     */
    private void showErrorAndClose()
    {
        Toast.makeText(getContext(), StringIds.unable_to_open_problem, Toast.LENGTH_LONG).show();
        // Closes by sending a back press to the host activity.
        getHostActivity().onBackPressed();
    }

    /**
     * If there is pended text, allow the edit dialog to be resumed.
     */
    private void resumePendingEdit()
    {
        // While loading, the session error state is reset and nothing is resumed.
        if(host.isLoading())
        {
            host.getInterventionRecord().setErrorState(false,"", "");
            return;
        }
        //If there is no pended text, don't do anything.
        String pendedText = host.getInterventionRecord().getErrorMessage();
        // The session's error message is where the pended text is kept; an empty value means there
        // is nothing to resume.
        if(TextUtils.isEmpty(pendedText))
            return;
        //Clear the pended data whenever the data that is being saved doesn't match the saved
        //state of the problem, unless the current user edited the problem.
        if(!host.getInterventionRecord().getStatusMessage().equals(problem.previousState) && !problem.lastEditedByCurrentUser)
        {
            host.getInterventionRecord().setErrorState(false,"", "");
            return;
        }

        // hasError decides which editor reopens. If set, the display-name editor reopens with the
        // pended text; otherwise the description comment dialog opens.
        if(host.getInterventionRecord().hasError())
        {
            displayNameView.setPendedText(host.getInterventionRecord().getErrorMessage());
            displayNameView.performClick();
        }
        else
            showCommentDialog(pendedText);
    }

    /**
     * Show the update comment text dialog.
     *
     * @param text  the update text
     */
    private void showCommentDialog(String text)
    {
        // Returns without showing anything if a dialog fragment is already present, so dialogs do
        // not stack.
        if (ViewHelper.hasDialogFragment(getFragmentManager()))
            return;

        String title = getContext().getString(StringIds.update_this_field);
        EditTextDialog textEditDialog;
        // An empty text opens the dialog on the joined description notes; otherwise it opens on
        // the given pended text. Both branches pass the same 30000 and the same two false options.
        if (TextUtils.isEmpty(text))
            textEditDialog = EditTextDialog.newInstanceWithOptions(CarePlanUtils.joinNotes(problem.descriptionNote),
                    title,
                    30000,
                    false,
                    false);
        else
            textEditDialog = EditTextDialog.newInstanceWithOptions(text,
                    title,
                    30000,
                    false,
                    false);

        // DESCRIPTION_REQUEST routes the result to handleDescriptionResult.
        textEditDialog.setTargetFragment(this, DESCRIPTION_REQUEST);
        textEditDialog.show(getFragmentManager(), "FORMATTED_PROBLEM_COMMENTS");
    }

    /**
     * Init the collapsing description area if any.
     *
     * @param view    the binding view
     */
    private void initDescription(View view)
    {
        // In the read-only layout these lookups may return null, and only descriptionLayout is
        // tested.
        descriptionLayout = view.findViewById(ViewIds.layout_problem_description);
        expandIcon = view.findViewById(ViewIds.icon_expand_rows);
        descriptionTextView = view.findViewById(ViewIds.view_edit_text_description);

        /*
        the read-only layout does not include the description widgets
        */
        if(descriptionLayout == null)
        {
            return;
        }
        String description = CarePlanUtils.joinNotes(problem.formattedDescription);

        // Plain description notes are shown when the notes were edited here or the formatted
        // description is empty. Otherwise the formatted text loads into the web view, and a
        // visible web view later makes confirmDescriptionClear warn before editing.
        if (problem.noteEdited || TextUtils.isEmpty(description))
        {
            description =  CarePlanUtils.joinNotes(problem.descriptionNote);
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            descriptionWebView = view.findViewById(ViewIds.view_edit_web_description);
            descriptionWebView.setVisibility(View.VISIBLE);

            descriptionWebView.loadHtml(description, null);
        }
    }

    /**
     * Init the collapsing notes area if any.
     *
     * @param view    the binding view
     */
    private void initNotes(View view)
    {
        // A null ExpandableTextView means this layout has no notes area.
        ExpandableTextView mNotes = view.findViewById(ViewIds.menu_option_expand_text_view);

        if (mNotes == null)
        {
            return;
        }

        LinearLayout mNotesLayout = view.findViewById(ViewIds.view_expandable_text_view_layout);
        String descriptionNote = CarePlanUtils.joinNotes(problem.descriptionNote);

        // Notes that are empty or only whitespace hide the whole notes layout.
        if(descriptionNote.trim().equals(""))
        {
            mNotesLayout.setVisibility(View.GONE);
        }
        else
        {
            mNotes.setText(descriptionNote);
        }
    }

    /**
     * Bind the row that shows the deletion state of the problem.
     *
     * @param view    the binding view
     */
    private void initDeletionView(View view)
    {
        deletionView = view.findViewById(ViewIds.row_care_plan_goal_delete_label);
    }

    /**
     * Display the name as read-only text or in an editable text view.
     *
     * @param view    the binding view
     */
    private void initDisplayName(View view)
    {
        // In the read-only layout only the title text is set, and displayNameView is left
        // unassigned.
        if (host.hasUnsavedChanges())
        {
            TextView title = view.findViewById(ViewIds.label_problem_title);
            title.setText(problem.displayName);
        }
        else
        {
            displayNameView = view.findViewById(ViewIds.inline_input_scroll_text);
            displayNameView.setText(problem.displayName);
            // This fragment is registered as the listener for name edits.
            displayNameView.setTextChangeListener(this);
        }
    }

    /**
     * Set up the onset date view.
     *
     * @param view    the binding view
     */
    private void initOnsetDate(View view)
    {
        if (host.hasUnsavedChanges())
        {
            TextView onset = view.findViewById(ViewIds.label_problem_val_start_date);
            // problem.startDate is a serial-day string parsed by EpochDateUtils. A null result
            // leaves the label as it was laid out.
            Date startDate = EpochDateUtils.parseSerialDay(problem.startDate);
            if (startDate != null)
            {
                onset.setText(dateFormatter.format(startDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            }
        }
        else
        {
            onsetDateView = view.findViewById(ViewIds.label_care_plan_goal_start_date);
            onsetDate = EpochDateUtils.parseSerialDay(problem.startDate);
            if (onsetDate != null)
            {
                onsetDateView.setText(dateFormatter.format(onsetDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            }

            onsetDateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The onset picker opens on onsetDate's day and ranges from ViewHelper's
                    // earliest date up to the problem's resolved date. With no resolved date the
                    // maximum passed is null.
                    Date maxDate = EpochDateUtils.parseSerialDay(problem.resolvedDate);
                    dismissDatePicker();
                    datePickerDialog = DatePickerDialog2.newInstance("",
                            false,
                            CarePlanUtils.toStartOfDayCalendar(onsetDate),
                            false,
                            true,
                            ViewHelper.getEarliestDate(),
                            maxDate);

                    datePickerDialog.setTargetFragment(ProblemEditFragment.this, ONSET_DATE_REQUEST);
                    datePickerDialog.show(getFragmentManager(), "ONSET_DATE_KEY");
                }
            });
        }
    }

    /**
     * Set up the problem priority spinner.
     *
     * @param view    the binding view
     */
    private void initPriority(View view)
    {
        if (host.hasUnsavedChanges())
        {
            TextView priority = view.findViewById(ViewIds.label_care_plan_goal_priority);
            // An empty priority leaves the label as it was laid out.
            if (!TextUtils.isEmpty(problem.priority))
            {
                priority.setText(host.getInterventionRecord().getProblemPriority(problem.priority).getTitle());
            }
        }
        else
        {
            prioritySpinner = view.findViewById(ViewIds.label_care_plan_goal_priority);
            // The session supplies the items for the current priority. The selection is set only
            // when a priority exists and differs from what the spinner already shows.
            List<CategoryValue> problemPriorities = host.getInterventionRecord().getProblemPriorities(problem.priority);
            prioritySpinner.setItems(problemPriorities, DataRequirement.None);
            CategoryValue currentProblemPriority = host.getInterventionRecord().getProblemPriority(problem.priority);
            if (!TextUtils.isEmpty(problem.priority) &&!ViewHelper.isSameValueSelected(prioritySpinner, currentProblemPriority))
            {
                prioritySpinner.setSelection(currentProblemPriority);
            }
            // Changes go through setPriority, which saves only when the value text differs.
            prioritySpinner.setChangeListener(new com.brivitra.clinical.components.callbacks.CategoryValueListener()
            {
                @Override
                public void accept(CategoryValue selection)
                {
                    setPriority(selection);
                }
            });
        }
    }

    /**
     * Set up the problem resolved date.
     *
     * @param view    the binding view
     */
    private void initResolvedDate(View view)
    {
        if (host.hasUnsavedChanges())
        {
            TextView resolved = view.findViewById(ViewIds.label_care_plan_goal_resolved_date);
            Date resolvedDate = EpochDateUtils.parseSerialDay(problem.resolvedDate);
            if (resolvedDate != null)
            {
                resolved.setText(dateFormatter.format(resolvedDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            }
        }
        else
        {
            resolvedDateView = view.findViewById(ViewIds.label_care_plan_goal_resolved_date);
            resolvedDate = EpochDateUtils.parseSerialDay(problem.resolvedDate);
            if (resolvedDate != null)
            {
                resolvedDateView.setText(dateFormatter.format(resolvedDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            }
            resolvedDateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The resolved picker ranges from the start of onsetDate's day (or the
                    // earliest allowed date) up to now. For example, an onset of tomorrow puts min
                    // after today, so a warning appears instead of a picker.
                    Date min = onsetDate != null ? onsetDate : ViewHelper.getEarliestDate();
                    min = DateUtils2.startOfDay(min);
                    //max = Today
                    Date todayDate = new Date();

                    //check if the start date is greater than today
                    if(min.after(todayDate))
                    {
                        ViewHelper.showMessageDialog(getString(StringIds.title_warning),
                                getString(StringIds.msg_start_date_before_end),
                                getContext(),
                                host);
                    }
                    else
                    {
                        dismissDatePicker();
                        datePickerDialog = DatePickerDialog2.newInstance("",
                                false,
                                CarePlanUtils.toStartOfDayCalendar(resolvedDate),
                                false,
                                true,
                                min,
                                todayDate);

                        datePickerDialog.setTargetFragment(ProblemEditFragment.this, RESOLVED_DATE_REQUEST);
                        datePickerDialog.show(getFragmentManager(), "RESOLVED_DATE_KEY");
                    }
                }
            });
        }
    }

    /**
     * Enable or disable the edit widgets.
     */
    private void updateViews()
    {
        // isEditable also shows or hides the deletion row, so every call changes the view.
        boolean isEditable = isEditable();
        // A non-empty deletionDate marks the problem as deleted and strikes through the name, even
        // when the loading state is what made isEditable false.
        boolean isDeleted = !TextUtils.isEmpty(problem.deletionDate);

        if(displayNameView!= null)
        {
            displayNameView.setEnabled(isEditable);
            displayNameView.setStrikethrough(isDeleted);
        }

        if(prioritySpinner != null)
            prioritySpinner.setEnabled(isEditable);

        if(onsetDateView != null)
            ViewHelper.setEnabledWithIcon(onsetDateView, isEditable, getContext());

        if(resolvedDateView != null)
            ViewHelper.setEnabledWithIcon(resolvedDateView, isEditable, getContext());

        // The description action is wired to confirmDescriptionClear. descriptionWebView may be
        // null when plain text is showing.
        if(descriptionLayout != null)
        {
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    confirmDescriptionClear();
                }
            };
            ViewHelper.updateActionButton(isEditable, descriptionLayout,expandIcon,
                    descriptionWebView,onClickListener,getContext());
        }
        // Re-runs onPrepareOptionsMenu so the delete item's visibility follows the new state.
        getHostActivity().invalidateOptionsMenu();
    }

    /**
     * Reset the delete flag
     */
    private void undoDelete()
    {
        // Clearing deletionDate is the whole undo. updateViews then hides the deletion row and
        // re-enables the widgets before the save.
        problem.deletionDate = "";
        updateViews();
        saveProblem();
    }

    /**
     * If there are manual descriptions, shows a warning dialog before allowing
     * the description text area be edited.
     */
    private void confirmDescriptionClear()
    {
        // With no visible formatted description there is nothing to overwrite, so the editor opens
        // directly.
        if(descriptionWebView == null || descriptionWebView.getVisibility() == View.GONE)
        {
            showCommentDialog("");
            return;
        }

        //Create the AlertDialog with the OK and Cancel buttons
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setTitle(StringIds.update_this_field);

        alertDialog.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showCommentDialog("");
            }
        });

        //Set the Description for the Dialog
        alertDialog.setMessage(getString(StringIds.msg_incoming_overwrite));
        alertDialog.setCancelable(true);

        alertDialog.setNegativeButton(getString(StringIds.cancel), null);

        //Show the Dialog
        AlertDialog descriptionDialog = alertDialog.show();
        // Registered with the host, as the delete dialog is.
        host.onDialogDismissed(descriptionDialog);
    }

    /**
     * Check whether the problem can be edited, showing the deletion state if not.
     *
     * @return    true if the problem is neither loading nor deleted
     */
    private boolean isEditable()
    {
        // Besides returning the flag, this shows the deletion row and fills its labels. The row is
        // hidden again only on the editable path.
        View view = getView();

        TextView deleteMsg = view.findViewById(ViewIds.label_unavailable_description);
        TextView undoDeleteLabel = view.findViewById(ViewIds.label_care_plan_goal_undo_delete_action);
        deletionView.setVisibility(View.VISIBLE);

        if(host.isLoading())
        {
            // While loading, the host fills both labels through bindDateFields.
            host.bindDateFields(deleteMsg,undoDeleteLabel);
            return false;
        }
        else if(!TextUtils.isEmpty(problem.deletionDate))
        {
            showDeletedState(deleteMsg,undoDeleteLabel);
            return false;
        }
        deletionView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Confirm deletion of the problem.
     */
    private void showDeleteDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(StringIds.delete_dialog_header);
        alertDialogBuilder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteProblem();
            }
        });

        // The message mentions goals when CarePlanUtils finds open goals on the problem.
        if (CarePlanUtils.hasOpenGoals(problem))
            alertDialogBuilder.setMessage(getString(StringIds.msg_problem_delete_with_goal));
        else
            alertDialogBuilder.setMessage(getString(StringIds.msg_problem_delete));

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(getString(StringIds.cancel), null);

        AlertDialog deleteGoalDialog = alertDialogBuilder.show();
        host.onDialogDismissed(deleteGoalDialog);
    }

    private void handleDisplayNameResult(Intent intent)
    {
        Bundle problemNameExtras = DateTimeResultParser.extractBundle(null, intent);
        // The returned name is trimmed before it is shown and stored.
        String newProblemName = ((String) problemNameExtras.getSerializable("EDITABLE_TEXT_VIEW")).trim();
        displayNameView.setText(newProblemName);
        problem.displayName = newProblemName;
        saveProblem();
    }

    private void handleResolvedDateResult(Intent intent)
    {
        Bundle returnData = DateTimeResultParser.extractBundle(null, intent);
        final Date localDate = ((Date) returnData.getSerializable("DATETIMEKEY"));

        // With open goals the user is asked first. Without them, or when the date was cleared to
        // null, the change applies at once with closeGoals true.
        if (localDate != null && CarePlanUtils.hasOpenGoals(problem))
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(StringIds.problem);

            if(CarePlanUtils.hasOpenGoalWithTasks(problem))
            {
                alertDialog.setMessage(getString(StringIds.msg_resolve_prob_and_goals));
                // The positive button carries the "no" label and passes closeGoals false. The
                // negative button carries "yes" and passes true, and the neutral button only
                // cancels.
                alertDialog.setPositiveButton(getString(StringIds.no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        setResolvedDate(localDate, false);
                    }
                });

                alertDialog.setNegativeButton(getString(StringIds.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        setResolvedDate(localDate, true);
                    }
                });

                alertDialog.setNeutralButton(getString(StringIds.neutral_cancel), null);
            }
            else
            {
                // Here there are open goals but none with tasks. OK resolves the problem and
                // closes the goals; Cancel changes nothing.
                alertDialog.setMessage(getString(StringIds.msg_prob_closed));
                alertDialog.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        setResolvedDate(localDate, true);
                    }
                });

                alertDialog.setNegativeButton(getString(StringIds.cancel), null);
            }

            alertDialog.setCancelable(true);
            alertDialog.show();
        }
        else
        {
            setResolvedDate(localDate, true);
        }
    }

    private void handleOnsetResult(Intent intent)
    {
        Bundle returnData = DateTimeResultParser.extractBundle(null, intent);
        // A null date clears the onset. Otherwise the picked day is stored as the serial number of
        // its start of day.
        onsetDate = (Date) returnData.getSerializable("DATETIMEKEY");

        if (onsetDate != null)
        {
            onsetDateView.setText(dateFormatter.format(onsetDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            problem.startDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(onsetDate)));
        }
        else
        {
            onsetDateView.setText("");
            problem.startDate = "";
        }

        saveProblem();
    }

    /**
     * Set the problem priority.
     *
     * @param selection    the spinner selection
     */
    private void setPriority(CategoryValue selection)
    {
        String value = CarePlanUtils.getCategoryValueText(selection);
        // Picking the current priority again does nothing, so the problem is not marked dirty.
        if (!value.equals(problem.priority))
        {
            problem.priority = value;
            saveProblem();
        }
    }

    /**
     * Delete the problem.
     */
    private void deleteProblem()
    {
        // CarePlanUtils records the deletion on the problem and saveProblem stages it. undoDelete
        // reverses it by clearing deletionDate.
        CarePlanUtils.deleteProblem(problem);
        saveProblem();

        host.hideKeyboard();
    }

    /**
     * Hold the changes to the problem on the session object.
     */
    private void saveProblem()
    {
        // Changes are only staged on the session as the dirty working problem; this method sends
        // nothing itself.
        problem.dirty = true;
        host.getInterventionRecord().setWorkingProblem(problem);
        // Refreshes the menu so the delete item reflects the new state.
        getHostActivity().invalidateOptionsMenu();
    }

    /**
     * Hold the changes to the problem description on the session object.
     *
     * @param data    the returned intent
     */
    private void handleDescriptionResult(Intent data)
    {
        Bundle editTextReturnDataExtras = DateTimeResultParser.extractBundle(null, data);

        // The text is trimmed and split into chunks for descriptionNote. noteEdited then makes
        // initDescription show the plain notes instead of the formatted description on the next
        // bind.
        String editTextReturnData = ((String) editTextReturnDataExtras.getSerializable("EDITABLE_TEXT_VIEW")).trim();

        List<String> noteList = CarePlanUtils.splitIntoChunks(editTextReturnData);
        problem.descriptionNote = noteList;
        problem.noteEdited = true;

        // The web view may be null when plain text was already showing.
        if(descriptionWebView != null)
        {
            descriptionWebView.setVisibility(View.GONE);
        }
        // descriptionTextView is used without a null check, so this path expects the editable
        // layout.
        descriptionTextView.setText(editTextReturnData);
        descriptionTextView.setVisibility(View.VISIBLE);
        saveProblem();
    }


    /**
     * Dismiss the date picker dialog, if any, before presenting another.
     */
    private void dismissDatePicker()
    {
        if(datePickerDialog != null)
        {
            datePickerDialog.dismiss();
        }
    }

    @Override
    public String getIdentifier()
    {
        // A fixed identifier returned for CarePlanItem.
        return "CarePlanProblemEditFragment";
    }

    /**
     * Set the resolved date.
     *
     * @param localDate    the returned resolved date
     * @param closeGoals    true to resolve related goals
     */
    private void setResolvedDate(Date localDate, boolean closeGoals)
    {
        // A null date clears the resolved date and leaves the goals alone. Otherwise goals are
        // resolved according to closeGoals before the serial day is stored.
        resolvedDate = localDate;
        if (resolvedDate != null)
        {
            CarePlanUtils.resolveGoals(problem, closeGoals);
            resolvedDateView.setText(dateFormatter.format(resolvedDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            problem.resolvedDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(resolvedDate)));
        }
        else
        {
            resolvedDateView.setText("");
            problem.resolvedDate = "";
        }

        saveProblem();
    }
}
