/*
 * Shows one care plan intervention taken from the parent presenter's session. The user can change
 * its variance, other-variance text, visit note, completed flag and deferred flag in place. On
 * resume the selected intervention is loaded. bindViews then looks up each view, fills it from the
 * intervention and attaches listeners, and refreshControls enables the controls only once the
 * presenter has stopped loading. Each user change is written into the intervention object and goes
 * through markDirty, which flags the intervention and its problem and rebuilds the options menu.
 * Visit note and other-variance text are edited in dialogs that report back through
 * onActivityResult by request code.
 */
package app.careplan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditTextDialog;
import com.brivitra.clinical.components.callbacks.CategoryValueListener;
import com.brivitra.clinical.components.views.ExpandableTextView;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.common.entity.RecordEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.EpochDateUtils;

import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;
import app.careplan.view.ProblemDetailView;
import app.res.AttrRes;
import app.res.ColorResources;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.core.graphics.ColorUtils;
import careplan.session.CarePlanSession.EditMode;
import careplan.session.CarePlanSession.ScheduleType;
import careplan.session.CarePlanSession.VisitFrequency;

import java.util.Date;
import java.util.List;

/**
 * A fragment used to display and modify an existing {@link InterventionEntity}.
 */
public class CarePlanInterventionEditFragment extends BaseFragment implements BackPressHandler, CarePlanFragment.CarePlanItem {

    /**
     * These request codes let onActivityResult tell which dialog returned; the two strings below
     * are the tags the dialog fragments are shown under.
     */
    private static final int VISIT_NOTE_REQUEST_CODE = -597598471;
    private static final int OTHER_VARIANCE_REQUEST_CODE = 1797285600;
    private static final String REQUEST_VISIT_NOTE_EDIT = "FORMATTED_INTERVENTION_COMMENTS";
    private static final String REQUEST_OTHER_VARIANCE = "OTHER_VARIANCE";

    /**
     * Set just before an edit dialog is shown and cleared by every onActivityResult call; while it
     * is set, onBackPressed leaves the form alone.
     */
    private boolean dialogShowing;
    /**
     * Set once a back press starts clearing the form; both dialog openers check it, so no new
     * dialog opens from then on.
     */
    private boolean dismissing;
    private DateFormatter dateFormatter;

    private ProblemDetailView presenter;
    private CategoryValueSpinner varianceSpinner;
    private LinearLayout noteContainer;
    private ImageView noteIcon;
    private TextView visitNoteText;
    private TextView visitNoteWarning;
    private CheckBox completedCheckBox;
    private TextView completedLabel;
    private CheckBox deferredCheckBox;
    private TextView deferredLabel;
    private LinearLayout deferredContainer;
    private TextView otherVarianceText;
    private LinearLayout varianceContainer;
    /**
     * Read from the fragment arguments in onCreateView and cleared the first time
     * maybeOpenVisitNoteEditor acts on it, so the dialog is raised only once.
     */
    private boolean expandVisitNoteOnOpen;
    /**
     * Assigned from the session's selected intervention in refreshIntervention; every handler
     * below writes its edits into this object before calling markDirty.
     */
    private InterventionEntity intervention;
    private View loadingView;
    /**
     * True while the other-variance dialog is open after the user picked variance "0", so a cancel
     * can put the spinner back on the stored variance.
     */
    private boolean pendingOtherVariance;

    /**
     * Refreshes the controls that can be presently modified.
     */
    private void refreshControls() {
        // checkEditable also shows or hides the loading overlay, so each refresh updates the
        // loading state as well as deciding which controls are enabled.
        boolean editable = checkEditable();

        varianceSpinner.setEnabled(editable);

        View.OnClickListener visitNoteAdd = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty message makes openVisitNoteDialog fall back to the intervention's
                // current joined visit note as the starting text.
                openVisitNoteDialog("");
            }
        };
        ViewHelper.updateActionButton(editable, noteContainer, noteIcon, null, visitNoteAdd, getContext());
        setDeferredEnabled(editable);
        // Completed and deferred exclude each other in the UI: completed is enabled only while the
        // intervention is not deferred, and setDeferredEnabled likewise requires that it is not
        // completed.
        setCompletedEnabled(editable && !intervention.deferred);

        updateVisitNoteWarning(editable);

        // The row click listener is attached only when editable, so a tap anywhere on the variance
        // row opens the spinner.
        if (editable) {
            varianceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    varianceSpinner.performClick();
                }
            });
        }
    }

    private void updateVisitNoteWarning(boolean editable) {
        // The warning row appears only when editing is allowed and CarePlanUtils.isMasked accepts
        // the note text currently shown; in every other case it is hidden.
        if (editable && CarePlanUtils.isMasked(visitNoteText.getText().toString())) {
            visitNoteWarning.setVisibility(View.VISIBLE);
            visitNoteWarning.setCompoundDrawables(ViewHelper.getSizedDrawable(DrawableRes.ic_warning, null, AttrRes.icon_size, AttrRes.icon_size, getContext()), null, null, null);
        } else {
            visitNoteWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading overlay first. While the presenter is loading, the overlay stays visible,
     * the presenter fills its title and message, and the method reports not editable; otherwise
     * the overlay is hidden and it reports editable. It needs the view and loadingView, so it must
     * run after bindLoadingView.
     */
    private boolean checkEditable() {
        View root = getView();
        TextView loadingTitle = (TextView) root.findViewById(ViewIds.loading_title);
        TextView loadingMessage = (TextView) root.findViewById(ViewIds.loading_message);

        loadingView.setVisibility(View.VISIBLE);
        if (this.presenter.isLoading()) {
            this.presenter.bindDateFields(loadingTitle, loadingMessage);
            return false;
        } else {
            loadingView.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Re-reads the selection each time. A null intervention shows a toast and backs out; otherwise
     * the root, hidden in onViewCreated, is made visible and all views are bound again before the
     * visit note dialog may open.
     */
    private void loadIntervention() {
        refreshIntervention();

        if (this.intervention == null) {
            showMissingIntervention();
        } else {
            View root = getView();
            root.setVisibility(View.VISIBLE);

            bindViews(root);

            maybeOpenVisitNoteEditor();
        }
    }

    private void setCompletedEnabled(boolean editable) {
        if (!editable) {
            completedCheckBox.setEnabled(false);
            // Disabled uses a fixed color resource, while enabled resolves a theme attribute.
            completedLabel.setTextColor(getContext().getResources().getColor(ColorResources.disabled_text));
        } else {
            completedCheckBox.setEnabled(true);
            completedLabel.setTextColor(ColorUtils.resolveColor(getContext(), AttrRes.enabled_text_color));
        }
    }

    private void setDeferredEnabled(boolean editable) {
        // Starts from disabled and re-enables only when editable and not completed, so a completed
        // intervention can't be deferred from here.
        deferredCheckBox.setEnabled(false);
        deferredLabel.setTextColor(getContext().getResources().getColor(ColorResources.disabled_text));

        if (!editable) {
            return;
        }
        if (!this.intervention.completed) {
            deferredLabel.setTextColor(ColorUtils.resolveColor(getContext(), AttrRes.enabled_text_color));
            deferredCheckBox.setEnabled(true);
        }
    }

    private void showMissingIntervention() {
        Toast.makeText(this.getContext(), this.getString(StringIds.intervention_not_found), Toast.LENGTH_LONG).show();
        // Leaves the screen through the host activity's back handling once the toast is queued.
        this.getHostActivity().onBackPressed();
    }

    /**
     * Opens the visit note editor when it was requested on open, or when there is a pending message to show.
     */
    private void maybeOpenVisitNoteEditor() {
        // While the presenter is loading, any pending session error is cleared rather than shown,
        // and the later cases are skipped.
        if (presenter.isLoading()) {
            presenter.getInterventionRecord().setErrorState(false, "", "");
            return;
        }
        // An open requested through the arguments takes priority and is consumed, so a later
        // refresh won't raise the dialog again.
        if (this.expandVisitNoteOnOpen) {
            this.expandVisitNoteOnOpen = false;
            openVisitNoteDialog("");
            return;
        }
        String errorMessage = presenter.getInterventionRecord().getErrorMessage();
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        // The session error message becomes the dialog's starting text only when the session
        // status message equals the intervention's previous state or the current user made the
        // last edit; otherwise the error state is cleared without being shown.
        if (presenter.getInterventionRecord().getStatusMessage().equals(this.intervention.previousState) || this.intervention.lastEditedByCurrentUser) {
            openVisitNoteDialog(errorMessage);
        } else {
            this.presenter.getInterventionRecord().setErrorState(false, "", "");
        }
    }

    private void openVisitNoteDialog(String message) {
        // Nothing opens while dismissing or when a dialog fragment is already present, which keeps
        // repeated taps and refreshes from stacking dialogs. A non-empty message replaces the
        // joined visit note as the starting text.
        if (!dismissing && !ViewHelper.hasDialogFragment(getFragmentManager())) {
            String title = this.getString(StringIds.visit_note_dialog_title);
            EditTextDialog dialog;
            if (!TextUtils.isEmpty(message)) {
                dialog = EditTextDialog.newInstanceWithOptions(message, title, 30000, true, true);
            } else {
                dialog = EditTextDialog.newInstanceWithOptions(CarePlanUtils.joinNotes(this.intervention.visitNote), title, 30000, true, true);
            }
            // dialogShowing is set before show so a back press during the dialog won't clear the
            // form; the target fragment and request code route the result back to
            // onActivityResult.
            dialogShowing = true;
            dialog.setTargetFragment(this, VISIT_NOTE_REQUEST_CODE);
            dialog.show(getFragmentManager(), REQUEST_VISIT_NOTE_EDIT);
        }
    }

    private void openOtherVarianceDialog() {
        if (!dismissing && !ViewHelper.hasDialogFragment(getFragmentManager())) {
            String title = this.getString(StringIds.other_variance_dialog_title);
            // Set only when the dialog actually opens, so a blocked open leaves no pending restore
            // behind.
            pendingOtherVariance = true;
            EditTextDialog dialog = EditTextDialog.newInstance(
                    this.intervention.otherVariance, title,
                    64, false, "", false, false, false, false, false, false);
            dialogShowing = true;
            dialog.setTargetFragment(this, OTHER_VARIANCE_REQUEST_CODE);
            dialog.show(getFragmentManager(), REQUEST_OTHER_VARIANCE);
        }
    }

    /**
     * Updates our intervention from the selected one in the underlying presenter.
     */
    private void refreshIntervention() {
        this.intervention = this.presenter.getInterventionRecord().getSelectedIntervention();
    }

    private void bindCompleted(View root) {
        completedCheckBox = (CheckBox) root.findViewById(ViewIds.completed_checkbox);
        completedLabel = (TextView) root.findViewById(ViewIds.completed_label);
        // The stored value is applied before the listener is attached, so binding doesn't call
        // onCompletedChanged and mark the intervention dirty.
        completedCheckBox.setChecked(this.intervention.completed);
        completedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCompletedChanged(isChecked);
            }
        });
        // This pass ignores editability; refreshControls runs afterwards in bindViews and applies
        // the editable flag as well.
        setCompletedEnabled(!this.intervention.deferred);
    }

    private void bindDeferred(View root) {
        deferredContainer = (LinearLayout) root.findViewById(ViewIds.deferred_container);
        deferredCheckBox = (CheckBox) root.findViewById(ViewIds.deferred_checkbox);
        deferredLabel = (TextView) root.findViewById(ViewIds.deferred_label);
        // The deferred row is hidden for each-visit and PRN frequencies and for inpatient
        // scheduling, but the checkbox is still bound and wired below. An intervention without a
        // frequency is judged by its scheduling alone.
        if (this.intervention.frequency != null && (this.intervention.frequency.recordID.equals(VisitFrequency.EACH_VISIT.getNumVal())
                || this.intervention.frequency.recordID.equals(VisitFrequency.PRN.getNumVal()))
                || this.intervention.scheduledStatus.equals(ScheduleType.INPATIENT.getNumVal())) {
            deferredContainer.setVisibility(View.GONE);
        }
        // As with completed, the checkbox is set before the listener so binding causes no change
        // event.
        deferredCheckBox.setChecked(this.intervention.deferred);
        deferredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDeferredChanged(isChecked);
            }
        });
    }

    private void bindDescription(View root) {
        LinearLayout descriptionContainer = (LinearLayout) root.findViewById(ViewIds.intervention_description_container);
        ExpandableTextView description = (ExpandableTextView) root.findViewById(ViewIds.intervention_description_textview);
        String descriptionText = CarePlanUtils.joinNotes(this.intervention.descriptionNote);
        // A joined description that is empty or only whitespace hides the whole container.
        if (descriptionText.trim().equals("")) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            description.setText(descriptionText);
        }
    }

    private void bindLoadingView(View root) {
        loadingView = root.findViewById(ViewIds.loadingLayout);
    }

    private void bindDisplayName(View root) {
        TextView displayName = (TextView) root.findViewById(ViewIds.intervention_displayname_textview);
        // findViewById returns null when the layout lacks this view, and the binder then does
        // nothing; the start, resolved and frequency binders follow the same rule.
        if (displayName == null) {
            return;
        }
        displayName.setText(this.intervention.displayName);
    }

    private void bindResolvedDate(View root) {
        TextView resolvedDate = (TextView) root.findViewById(ViewIds.intervention_resolved_date);
        if (resolvedDate == null) {
            return;
        }
        Date date = EpochDateUtils.parseSerialDay(this.intervention.resolvedDate);
        // A null parse result leaves the label's existing text unchanged.
        if (date != null) {
            resolvedDate.setText(dateFormatter.format(date, "MM/dd/yyyy", android.text.format.DateFormat.getDateFormat(getContext())));
        }
    }

    private void bindFrequency(View root) {
        TextView frequency = (TextView) root.findViewById(ViewIds.intervention_frequency_textview);
        if (frequency == null) {
            return;
        }
        RecordEntity value = this.intervention.frequency;
        if (value == null) {
            return;
        }

        frequency.setText(value.displayName);
    }

    private void bindVariance(View root) {
        otherVarianceText = (TextView) root.findViewById(ViewIds.intervention_other_variance);
        // Variance "0" marks an other variance whose free text is shown in its own label; any
        // other code, or none, hides that label.
        if (String.valueOf(0).equals(this.intervention.variance)) {
            otherVarianceText.setText(this.intervention.otherVariance);
            otherVarianceText.setVisibility(View.VISIBLE);
        } else {
            otherVarianceText.setVisibility(View.GONE);
        }
    }

    private void bindStartDate(View root) {
        TextView startDate = (TextView) root.findViewById(ViewIds.intervention_start_date);
        if (startDate == null) {
            return;
        }
        Date date = EpochDateUtils.parseSerialDay(this.intervention.startDate);
        if (date != null) {
            startDate.setText(dateFormatter.format(date, "MM/dd/yyyy", android.text.format.DateFormat.getDateFormat(getContext())));
        }
    }

    private void bindVarianceSpinner(View root) {
        varianceContainer = (LinearLayout) root.findViewById(ViewIds.variance_container);
        varianceSpinner = (CategoryValueSpinner) root.findViewById(ViewIds.intervention_variance_spinner);
        // The code list comes from the session for the current variance. The stored code is
        // selected only when the spinner isn't already on it, and an empty variance leaves the
        // spinner's default selection.
        List<CategoryValue> valueList = presenter.getInterventionRecord().getVarianceCodes(this.intervention.variance);
        varianceSpinner.setItems(valueList, DataRequirement.None);
        if (!TextUtils.isEmpty(this.intervention.variance)) {
            CategoryValue selectedCategoryValue = presenter.getInterventionRecord().getVarianceCode(this.intervention.variance);
            if (!ViewHelper.isSameValueSelected(varianceSpinner, selectedCategoryValue)) {
                varianceSpinner.setSelection(selectedCategoryValue);
            }
        }
        // The listener is attached after the initial selection so binding doesn't call
        // onVarianceSelected.
        varianceSpinner.setChangeListener(new CategoryValueListener() {
            @Override
            public void accept(CategoryValue value) {
                onVarianceSelected(value);
            }
        });
    }

    /**
     * Order matters here. loadingView must be bound before refreshControls calls checkEditable,
     * and the visit note, variance, completed and deferred views must all be found before
     * refreshControls reads or enables them.
     */
    private void bindViews(View root) {
        bindLoadingView(root);
        bindDisplayName(root);
        bindDescription(root);
        bindStartDate(root);
        bindResolvedDate(root);
        bindFrequency(root);
        bindVarianceSpinner(root);
        bindVisitNote(root);
        bindVariance(root);
        bindCompleted(root);
        bindDeferred(root);

        refreshControls();
    }

    private void bindVisitNote(View root) {
        noteContainer = (LinearLayout) root.findViewById(ViewIds.visit_note_container);
        noteIcon = (ImageView) root.findViewById(ViewIds.intervention_visit_note_icon);
        visitNoteText = (TextView) root.findViewById(ViewIds.intervention_visit_note_label);
        visitNoteWarning = (TextView) root.findViewById(ViewIds.intervention_visit_note_warning);

        // Stored as a list and shown joined; onVisitNoteEdited splits edited text back into a list
        // with CarePlanUtils.splitNotes.
        String noteText = CarePlanUtils.joinNotes(this.intervention.visitNote);
        visitNoteText.setText(noteText);
    }

    /**
     * Updates the activity's toolbar to show the title of this fragment
     */
    private void updateToolbar() {
        this.setTitle(this.getString(StringIds.intervention_edit_title));
        // Clears any subtitle left by the pager. The two calls after it turn off the patient
        // summary popup and hide the tooltip that InterventionPagerFragment turns on when it
        // resumes.
        this.setSubtitle(CommonStrings.EMPTY);

        ((IRoverContext) this.getHostActivity()).setPatientSummaryPopupEnabled(false);
        ((IRoverContext) this.getHostActivity()).hideTooltip();
    }

    private void onVisitNoteEdited(Intent data) {
        // The edited text is read from the result bundle under EDITABLE_TEXT_VIEW and trimmed. It
        // is stored split into note lines and displayed trimmed, and the masked-text warning is
        // rechecked as editable.
        Bundle bundle = DateTimeResultParser.getResultBundle(null, data);
        String resultText = ((String) bundle.getSerializable("EDITABLE_TEXT_VIEW")).trim();
        List<String> editedNote = CarePlanUtils.splitIntoChunks(resultText);
        this.intervention.visitNote = editedNote;
        visitNoteText.setText(resultText);
        updateVisitNoteWarning(true);
        markDirty();
    }

    private void onCompletedChanged(boolean isChecked) {
        // Checking hands off to CarePlanUtils.markInterventionCompleted together with whether the
        // visit note was empty. For example, checking with an empty note sets openVisitNote, so
        // the note label is redrawn from the intervention and the visit note dialog opens.
        // Unchecking only clears completed.
        boolean openVisitNote = false;
        if (isChecked) {
            boolean visitNoteIsEmpty = CarePlanUtils.hasEmptyVisitNote(this.intervention);
            CarePlanUtils.markInterventionCompleted(this.intervention, true, visitNoteIsEmpty);
            openVisitNote = visitNoteIsEmpty;
        } else {
            this.intervention.completed = isChecked;

        }
        // Passing true makes the deferred state follow the completed flag alone: deferred is
        // enabled after unchecking and disabled after checking.
        setDeferredEnabled(true);
        markDirty();

        if (openVisitNote) {
            visitNoteText.setText(CarePlanUtils.joinNotes(this.intervention.visitNote));
            updateVisitNoteWarning(true);
            openVisitNoteDialog("");
        }
    }

    private void onDeferredChanged(boolean isChecked) {
        this.intervention.deferred = isChecked;
        // Deferring disables completed and undeferring enables it again, keeping both flags from
        // being set through the UI.
        setCompletedEnabled(!isChecked);
        markDirty();
    }

    private void markDirty() {
        this.intervention.dirty = true;
        this.presenter.getInterventionRecord().markProblemDirty();
        // Makes the host rebuild its options menu, so menu items that depend on the dirty state
        // are refreshed.
        this.getHostActivity().invalidateOptionsMenu();
    }

    private void onOtherVarianceEdited(Intent data) {
        // The pending flag is cleared first. Text that is empty after trimming is ignored, leaving
        // the stored variance and dirty state unchanged; otherwise the text is stored, variance
        // becomes "0", and the other-variance label shows it.
        pendingOtherVariance = false;
        Bundle bundle = DateTimeResultParser.getResultBundle(null, data);
        String resultText = ((String) bundle.getSerializable("EDITABLE_TEXT_VIEW")).trim();
        if (TextUtils.isEmpty(resultText)) {
            return;
        }
        this.intervention.otherVariance = resultText;
        this.intervention.variance = String.valueOf(0);

        otherVarianceText.setText(resultText);
        otherVarianceText.setVisibility(View.VISIBLE);

        markDirty();
    }

    private void onVarianceSelected(CategoryValue value) {
        String newVariance = CarePlanUtils.getCategoryValueText(value);

        // Reselecting the stored code does nothing.
        if (newVariance.equals(this.intervention.variance)) {
            return;
        }

        // Picking "0" defers the change to the other-variance dialog. For example, with "3"
        // stored, picking "0" opens the dialog and the intervention keeps "3" until non-empty text
        // comes back. Any other code is stored at once and clears the other-variance text.
        if (newVariance.equals(String.valueOf(0))) {
            this.openOtherVarianceDialog();
        } else {
            this.intervention.variance = newVariance;
            this.intervention.otherVariance = "";
            otherVarianceText.setVisibility(View.GONE);
            markDirty();
        }
    }

    @Override
    public void refresh() {
        // Rereads the selection from the session and rebinds every view.
        this.loadIntervention();
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed. Without an open edit dialog it flags dismissing, so
        // no dialog opens afterwards, and asks the presenter to clear the form; with a dialog open
        // it does nothing else.
        if (!dialogShowing) {
            this.dismissing = true;
            this.presenter.clearForm();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, cancels included, means the dialog has closed.
        dialogShowing = false;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VISIT_NOTE_REQUEST_CODE) {
                onVisitNoteEdited(data);
            }
            if (requestCode == OTHER_VARIANCE_REQUEST_CODE) {
                onOtherVarianceEdited(data);
            } else if (requestCode == EditTextDialog.EDIT_TEXT_REQUEST_CODE) {
                Bundle bundle = DateTimeResultParser.getResultBundle(null, data);
                String editedText = bundle.getString("EDITABLE_TEXT_VIEW");
                presenter.showConfirmation(editedText, this.intervention.previousState, false);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (pendingOtherVariance) {
                // The other variance entry was cancelled, so restore the previously selected variance
                CategoryValue selectedCategoryValue = this.presenter.getInterventionRecord().getVarianceCode(this.intervention.variance);
                if (!ViewHelper.isSameValueSelected(varianceSpinner, selectedCategoryValue)) {
                    varianceSpinner.setSelection(selectedCategoryValue);
                }
                pendingOtherVariance = false;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fragment must be a ProblemDetailView for the cast below to succeed.
        View view = inflater.inflate(LayoutIds.intervention_edit_fragment, container, false);
        presenter = (ProblemDetailView) getParentFragment();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as false, so the visit note dialog isn't raised on open.
            this.expandVisitNoteOnOpen = bundle.getBoolean("Intervention_Expand_Raise_Visit_Note_Edit_Dialog");
        }
        // Taken from the application and used later by the start and resolved date binders.
        dateFormatter = getHaikuApplication().getDateFormatter();
        setContentView(view);
        // The inflated layout goes to setContentView, and the base class supplies the view that is
        // returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Undoes what onResume set up: hides the keyboard, tells the presenter this item is no
        // longer picked and re-enables side navigation.
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        if (this.presenter != null) {
            this.presenter.onGoalUnpicked(this);
        }
        if (this.getHaikuActivity() != null) {
            ((IRoverContext) this.getHostActivity()).setSideNavigationEnabled(true);
        }
        // Cleared so a cancel result that arrives after pausing won't reset the spinner.
        pendingOtherVariance = false;
        ViewHelper.hideKeyboard(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches the session to intervention-edit mode, disables side navigation, retitles the
        // toolbar and registers this item with the presenter.
        presenter.getInterventionRecord().setEditMode(EditMode.INTERVENTION_EDIT);

        if (this.getHaikuActivity() != null) {
            ((IRoverContext) this.getHostActivity()).setSideNavigationEnabled(false);
        }
        updateToolbar();
        presenter.onGoalPicked(this);

        // The intervention is loaded here only when presenter.isEditable() returns false;
        // otherwise this method leaves the views unbound.
        if (!presenter.isEditable()) {
            loadIntervention();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root stays hidden until loadIntervention finds an intervention, so a missing one
        // never shows empty fields.
        view.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        showContent();
    }

    @Override
    public String getIdentifier() {
        return "CarePlanInterventionEditFragment";
    }
}
