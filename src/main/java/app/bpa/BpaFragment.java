/*
 * Hosts a scrolling list of advisories for one encounter: it loads them from BpaBlobStore under
 * the key in the AlertGroupDataModel argument, groups them by importance into a header plus a
 * section per group, and adds one child AlertFragment per advisory. Accept and ignore controls
 * stay disabled until every child view has attached and, for force-scroll models, until the user
 * reaches the bottom or touch exploration is on. A chosen action either goes to an ActionHandler
 * host for actionable items or sends a log command, ending in an error dialog or
 * BpaCallbacks.onManualAction. Load, scroll and save flags and section ids survive recreation
 * through saved state.
 */
package app.bpa;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.bpa.services.AcknowledgementReasonModel;
import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.bpa.services.LogBPAs$Request;
import com.brivitra.clinical.bpa.services.LogBPAs$Response;
import com.brivitra.clinical.bpa.view.AlertFragment;
import com.brivitra.clinical.bpa.view.BPAAlertListView;
import com.brivitra.clinical.bpa.view.BPAHeaderView;
import com.brivitra.clinical.components.browser.WebEvents;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.view.AttachableView;
import com.brivitra.haiku.android.infrastructure.view.UserInteractionListener;
import com.brivitra.haiku.android.integrations.IntegrationSession;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.UrlUtils;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.clinical.diagnosis.Problem;
import com.brivitra.model.orderentry.ErrorMessage;

import bpa.alerts.AlertAggregator;
import bpa.alerts.AlertManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements several delegate interfaces so child alert views, the alert aggregator, the error
 * dialog, web content and intercepted touches all report back to this one fragment, which owns the
 * shared load, scroll and save flags.
 */
public class BpaFragment
        extends BaseFragment
        implements BackPressHandler,
                   WebEvents,
                   UserInteractionListener,
                   BPAAlertListView.Delegate,
                   AlertAggregator.AlertDelegate,
                   ErrorDialogFragment.Listener {
    /**
     * The user's choice between the two bottom actions; it sets the accept flag of the log request
     * and is finally handed to the host through onManualAction.
     */
    public enum ManualAction {
        AcceptManualActions,
        IgnoreManualActions
    }
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private NestedScrollView scrollView;
    private BPAAlertListView alertListView;
    private TextView hintView;
    private AlertGroupDataModel dataModel;
    /**
     * Loaded in onCreate from the blob store and written back in onSaveInstanceState; its order
     * fixes each child fragment's tag index.
     */
    protected ArrayList<BestPracticeAdvisory> advisories;
    private DialogResult actionMode;
    /**
     * Generated view ids for the importance sections, one per bucket in key order; kept in saved
     * state so child fragments restored by tag find containers with the same ids.
     */
    private LinkedList<Integer> alertIds = new LinkedList<>();
    /**
     * Tags AlertFragment_0, AlertFragment_1 and so on, one per advisory index, used to find an
     * existing child fragment instead of adding a second one.
     */
    private List<String> alertFragmentTags = new LinkedList<>();
    private Map<String, List<BestPracticeAdvisory>> advisoriesByImportance;
    /**
     * Built in onViewCreated; supplies the actionable diagnoses and problems and reports the
     * pending alerts that set hardStopped.
     */
    private AlertAggregator visibilityTracker;
    /**
     * Counts onViewAttached callbacks; the content counts as loaded once this reaches the number
     * of advisories.
     */
    private int loadIndex;
    private boolean hasFullyLoaded;
    private boolean initiallyFullyVisible;
    private boolean hasScrolledToBottom;
    /**
     * True while the aggregator reports a pending alert; blocks accept when the server has the
     * manual follow-up capability.
     */
    private boolean hardStopped;
    /**
     * Set while an ActionHandler host presents actionable items; requestAction ignores further
     * requests until confirmAccept or cancelAddingDiagnosis clears it.
     */
    private boolean addingDiagnosis;
    protected boolean isSaving;
    private IntegrationSession integrationSession;
    private Toast toast;
    /**
     * True when the parent fragment is a DialogFragment; then no options menu is offered and the
     * action bar is left alone.
     */
    private boolean nestedInFragment = false;
    private Handler handler = new Handler();

    public interface ActionHandler {
        void presentActionableItems(List<EncounterDiagnosis> dxList, List<Problem> problemList);
    }

    protected BpaCallbacks host;

    /**
     * Re-posts itself every 1500 ms once onViewAttached schedules it, so button states also follow
     * conditions that raise no callback here, such as touch exploration being switched on;
     * onDestroy removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // update enable or disable state of accept and dismiss buttons
            refreshState();
            handler.postDelayed(this, 1500);
        }
    };

    /**
     * Invalidating the menu makes onPrepareOptionsMenu re-run canAcceptActions for the menu item;
     * a BpaDialogFragment host gets the same value for its own button.
     */
    private void updateAcceptState() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (host instanceof BpaDialogFragment) {
            boolean acceptEnabled = canAcceptActions();
            ((BpaDialogFragment) host).setAcceptEnabled(acceptEnabled);
        }
    }

    private void updateIgnoreState() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (host instanceof BpaDialogFragment) {
            boolean ignoreEnabled = canIgnoreActions();
            ((BpaDialogFragment) host).setIgnoreEnabled(ignoreEnabled);
        }
    }

    private void refreshState() {
        updateAcceptState();
        updateIgnoreState();
        updateHintVisibility();
    }

    /**
     * The hint stays visible until the user has scrolled to the bottom, and is hidden whenever
     * touch exploration is on.
     */
    private void updateHintVisibility() {
        // Show/hide hint when screen reader is on
        boolean isShow = hasScrolledToBottom || isTouchExplorationOn();
        hintView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * The DataModel key must match the one onCreate reads; onCreate throws when the fragment has
     * no arguments.
     */
    public static Bundle newArguments(AlertGroupDataModel dataModel) {
        Bundle retval = new Bundle();
        retval.putParcelable("DataModel", dataModel);
        return retval;
    }

    /**
     * Reuses the id already stored for this index, as after a restore, and only generates one when
     * the list is too short; index 2 with two stored ids appends a third.
     */
    private View createSectionLayout(int index) {
        if (alertIds.size() < (index + 1)) {
            alertIds.add(View.generateViewId());
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setId(alertIds.get(index));
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Shows the first advisory of a bucket together with the bucket's size; inflated without
     * attaching so the caller controls the order of views.
     */
    private View createAdvisoryHeader(BestPracticeAdvisory advisory, int count) {
        BPAHeaderView view = (BPAHeaderView) LayoutInflater.from(getContext()).inflate(
                BpaLayouts.bpaHeader,
                alertListView,
                false
        );
        view.bind(advisory, count);
        return view;
    }

    /**
     * With a BpaDialogFragment host the focused view lives in the dialog's own window, so its
     * focus is asked instead of the activity's.
     */
    private View getFocusedView() {
        if (host instanceof BpaDialogFragment) {
            return ((BpaDialogFragment)host).getDialog().getCurrentFocus();
        } else if (this.getActivity() != null) {
            return this.getActivity().getCurrentFocus();
        } else {
            return null;
        }
    }

    /**
     * Any earlier session is released before a new one is created so only one is held at a time;
     * onPause releases it as well.
     */
    private void startIntegration(String intID, String empID) {
        Bundle bundle = new Bundle();
        bundle.putString("PatientID", TextHelper.blankToEmpty(dataModel.getPatientId()));
        bundle.putString("PatientDAT", TextHelper.blankToEmpty(dataModel.getEncounterDat()));
        bundle.putString("IntegrationID", intID);
        bundle.putString("TargetEMPID", empID);
        // passing in IntegrationContext and OrderID
        bundle.putString(IntegrationSession.KEY_INTEGRATION_CONTEXT, "");
        bundle.putString("OrderID", "");
        IntegrationSession.release(integrationSession);
        integrationSession = new IntegrationSession(getEpicConnection(), "");
        integrationSession.launch(getActivity(), bundle);
    }

    private boolean isTouchExplorationOn() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager == null) {
            return false;
        }
        return accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Compares the scroll child's bottom with the visible bottom plus a buffer: bottom 2000,
     * height 800, scrollY 1150 and buffer 60 give 2000 - 2010 = -10, which counts as at the
     * bottom.
     */
    private boolean isScrolledToBottom() {
        View view = (View) scrollView.getChildAt(0);
        int buffer = (int) getResources().getDimension(BpaDimens.scrollBottomBuffer);
        int diff = (view.getBottom()
                - (scrollView.getHeight() + scrollView.getScrollY() + buffer));
        return diff < 0;
    }

    /**
     * Cancels the previous toast so repeated back presses replace the message instead of queuing
     * behind it.
     */
    private void showToast(int resourceID) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), resourceID, Toast.LENGTH_LONG);
        toast.show();
    }

    private boolean hasManualFollowupCapability() {
        return getEpicSettings().getServerInfo().hasCapability(HaikuCapability.MANUAL_BPA_FOLLOWUPS);
    }

    /**
     * Opens a link through the hosting context.
     * @param link The URL
     */
    @Override
    public void openLink(String link) {
        if (getContext() != null) {
            host.openWebLink(link, getContext().getString(BpaStrings.webLinkTitle));
        } else {
            throw new IllegalStateException("Context must be non-null to follow web links");
        }
    }

    /**
     * Paired with beginSaving; the save callback calls it first, before looking at the error or
     * the response.
     */
    public void finishSaving() {
        isSaving = false;
        BusyIndicator.hide(this);
    }

    /**
     * Evaluated when the log request is built, so the flag sent reflects scroll and accessibility
     * state at save time.
     */
    public final boolean isActionAllowed(ManualAction action) {
        // Allowed only if the force-scroll list was not fully visible at first, no screen reader is in use, and the
        // action is an accept or the list can be dismissed.
        return (!initiallyFullyVisible)
                && dataModel.isForceScroll()
                && !isTouchExplorationOn()
                && ((action == ManualAction.AcceptManualActions) || (getActionMode() == DialogResult.Dismiss));
    }

    /**
     * The callback gets the fragment as its receiver argument rather than capturing this. On a
     * command error nothing is completed; only a nested fragment re-enables its dialog host's
     * buttons. Without an error the response goes to handleSaveResponse.
     */
    protected ServiceCallback<Object, Serializable, BpaFragment> createSaveCallback(final ManualAction action) {
        return new ServiceCallback<Object, Serializable, BpaFragment>() {
            @Override
            public void didFinish(BpaFragment receiver, Command<Object, Serializable> command) {
                receiver.finishSaving();
                if (command.getError() != null) {
                    if (receiver.nestedInFragment) {
                        BpaCallbacks receiverHost = receiver.host;
                        if (receiverHost instanceof BpaDialogFragment) {
                            ((BpaDialogFragment)receiverHost).updateButtonsEnabled(true);
                        }
                    }
                    return;
                }

                receiver.handleSaveResponse(action, command.getResponse());
            }
        };
    }

    /**
     * Sends every loaded advisory whichever action was chosen, with accept true only for
     * AcceptManualActions.
     */
    public Command<? extends Object, ? extends Serializable> buildLogRequest(ManualAction action) {
        String patientCSN = dataModel.getPatientId();
        String encounterDAT = dataModel.getEncounterDat();
        boolean accept = (action == ManualAction.AcceptManualActions);
        boolean isActionAllowed = isActionAllowed(action);

        BestPracticeAdvisory [] advisoryList = new BestPracticeAdvisory[advisories.size()];
        advisories.toArray(advisoryList);

        LogBPAs$Request logRequest = new LogBPAs$Request(
                patientCSN,
                encounterDAT,
                accept,
                isActionAllowed,
                advisoryList
        );

        // The response is expected as LogBPAs$Response; handleSaveResponse treats any other type
        // as a plain success.
        return new Command<>(getEpicConnection(), "Epic.Mobile.BPA.LogBPAs", logRequest, LogBPAs$Response.class);
    }

    /**
     * Gets the data model from the group of alerts, should only be called after onCreate of this fragment.
     */
    protected final AlertGroupDataModel getDataModel() {
        return dataModel;
    }

    public final DialogResult getActionMode() {
        return actionMode;
    }

    /**
     * Once loaded, ignore is possible when the server lacks manual follow-up capability, the mode
     * is Cancel, the user reached the bottom, or touch exploration is on.
     */
    protected final boolean canIgnoreActions() {
        if (!hasFullyLoaded) {
            return false;
        }

        return !hasManualFollowupCapability()
                || (actionMode == DialogResult.Cancel)
                || hasScrolledToBottom
                || isTouchExplorationOn();
    }

    /**
     * Once loaded, accept is always allowed without manual follow-up capability; with it, a
     * pending hard stop blocks accept even after scrolling, so capability on, scrolled and
     * hardStopped true gives false.
     */
    protected final boolean canAcceptActions() {
        if (!hasFullyLoaded) {
            return false;
        }

        return !hasManualFollowupCapability()
                || (!hardStopped && (hasScrolledToBottom || isTouchExplorationOn()));
    }

    /**
     * Always consumes the back press. Before loading it does nothing; in None mode it only
     * explains what is missing; in Dismiss mode it first requires scrolling or touch exploration;
     * otherwise, and always in Cancel mode, it requests the ignore action.
     */
    @Override
    public boolean onBackPressed() {
        if (!hasFullyLoaded) {
            return true;
        }
        if (getActionMode() == DialogResult.None) {
            if (!hasScrolledToBottom && !isTouchExplorationOn()) {
                showToast(BpaStrings.scrollToBottomMessage);
            } else {
                showToast(BpaStrings.acceptRequiredMessage);
            }
        } else {
            if ((getActionMode() == DialogResult.Dismiss)
                    && !hasScrolledToBottom && !isTouchExplorationOn()) {
                showToast(BpaStrings.scrollBeforeDismissMessage);
            } else {
                requestAction(BpaFragment.ManualAction.IgnoreManualActions);
            }
        }
        return true;
    }

    /**
     * Guarded by isSaving so a second tap while a request is in flight is dropped; the flag is
     * also restored from saved state.
     */
    protected void performSave(ManualAction action) {
        if (isSaving) {
            // Only one log request is sent at a time.
            return;
        }

        // Request the log service for our alerts.
        beginSaving();
        buildLogRequest(action).beginExecute(this, createSaveCallback(action));
    }

    @Override
    public void onResolved(ManualAction  action) {
        completeAction(action);
    }

    /**
     * Final step for both actions, reached from a successful save or from the error dialog through
     * onResolved.
     */
    public void completeAction(ManualAction action) {
        host.onManualAction(action);
    }

    /**
     * Called by the ActionHandler host once it has handled the actionable items; clears the guard,
     * then saves as an accept.
     */
    public void confirmAccept() {
        addingDiagnosis = false;
        performSave(ManualAction.AcceptManualActions);
    }

    public void cancelAddingDiagnosis() {
        addingDiagnosis = false;
    }

    @Override
    public void onAlertsChanged(AlertAggregator aggregator) {
        hardStopped = aggregator.hasPendingAlert();
        updateAcceptState();
    }

    /**
     * Any response that is not a LogBPAs$Response, null included, completes the action directly.
     * Errors are shown in an ErrorDialogFragment carrying the action, which reports back through
     * onResolved; a null or empty error array completes the action.
     */
    protected void handleSaveResponse(ManualAction action, Serializable response) {
        if (!(response instanceof LogBPAs$Response)) {
            completeAction(action);
            return;
        }

        LogBPAs$Response logBPAs$Response = (LogBPAs$Response) response;

        if ((logBPAs$Response.getErrors() != null) && (logBPAs$Response.getErrors().length != 0)) {
            // LogBPAs method failed with some errors. Display those errors to user.
            if (getContext() != null) {
                Bundle args = ErrorDialogFragment.createArguments(
                        ErrorMessage.buildNewlineDelimitedStringOfErrors(logBPAs$Response.getErrors()),
                        action
                );
                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
                errorDialogFragment.setArguments(args);
                errorDialogFragment.show(getChildFragmentManager(), ErrorDialogFragment.class.getName());
            } else {
                throw new IllegalStateException("Context must not be null when saving BPAs");
            }

        } else {
            completeAction(action);
        }
    }

    /**
     * Ignore always goes straight to the save. Accept with at least one actionable diagnosis or
     * problem needs a host implementing ActionHandler and throws otherwise; that host later calls
     * confirmAccept or cancelAddingDiagnosis.
     */
    public final void requestAction(ManualAction action) {
        if (addingDiagnosis) {
            return;
        }

        List<EncounterDiagnosis> actionDiagnoses = visibilityTracker.diagnoses();
        List<Problem> actionProblems = visibilityTracker.problems();
        if ((action != ManualAction.IgnoreManualActions)
                && (!actionDiagnoses.isEmpty() || !actionProblems.isEmpty())) {
            if (host instanceof ActionHandler) {
                addingDiagnosis = true;
                ((ActionHandler) host).presentActionableItems(actionDiagnoses, actionProblems);
            } else {
                throw new IllegalStateException("Callback fragment must implement BPAFragment.ActionHandler when presenting BPAs with actionable diagnosis or problem follow-ups");
            }
        } else {
            performSave(action);
        }
    }

    @Override
    public void onUserTouch() {
        // Treat any user touch as activity for refreshing the inactivity timeout
        if (getActivity() != null && getEpicConnection() != null && getEpicConnection().isConnectionAuthenticated()) {
            ((HaikuApplication) getActivity().getApplication()).refreshSession();
        }
    }

    /**
     * Does nothing when nested in a dialog fragment or when there is no activity or action bar;
     * onPause passes true and onResume false.
     */
    protected void updateActionBarAnimation(boolean isWorking) {
        if (!nestedInFragment) {
            if(getHaikuActivity() != null) {
                ActionBar actionBar = getHaikuActivity().getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isWorking);
                    getHaikuActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * On a touch down outside the focused EditText's bounds, hides the keyboard and clears focus;
     * raw event coordinates are screen based, matching getLocationOnScreen.
     */
    @Override
    public void onInterceptedTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getContext() != null) {
                View currentFocus = getFocusedView();

                if (currentFocus instanceof EditText) {
                    int[] coordinates = new int[2];
                    currentFocus.getLocationOnScreen(coordinates);
                    Rect outRect = new Rect(coordinates[0], coordinates[1],
                            coordinates[0] + currentFocus.getWidth(), coordinates[1] + currentFocus.getHeight());

                    if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        KeyboardUtils.hideKeyboard(getContext(), alertListView);
                        currentFocus.clearFocus();
                    }
                }
            }
        }
    }

    /**
     * Cancel mode or a server without manual follow-up capability never requires acknowledgement.
     * Otherwise one advisory whose requirement is ALWAYS_REQUIRED or REQUIRED_IF_NO_ACTION_TAKEN
     * is enough; missing models or requirements are skipped.
     */
    protected final boolean hasRequiredAcknowledgement() {
        if (actionMode == DialogResult.Cancel
            || !hasManualFollowupCapability()) {
            return false;
        }

        for (BestPracticeAdvisory bpa : advisories) {
            AcknowledgementReasonModel ackModel = bpa.getAcknowledgementReasonModel();
            if (ackModel == null) {
                continue;
            }

            AcknowledgementReasonModel.AcknowledgementRequirement requirement = ackModel.getAcknowledgementReasonRequirement();
            if (requirement == null) {
                continue;
            }

            if (requirement == AcknowledgementReasonModel.AcknowledgementRequirement.ALWAYS_REQUIRED
                || requirement == AcknowledgementReasonModel.AcknowledgementRequirement.REQUIRED_IF_NO_ACTION_TAKEN) {
                // If any of the advisories have any one of the acknowledgement requirements specified in the condition above,
                // then return true.
                return true;
            }
        }

        return false;
    }

    /**
     * Each AlertFragment's view reports here. With 3 advisories the first two calls return early
     * and the third completes loading. Initial flags are set only on the first full load, so a
     * force-scroll list starts unread unless it already fits on screen.
     */
    @Override
    public void onViewAttached(AttachableView sender) {
        loadIndex += 1;
        // We wait until we've received the attached callback from each alert fragment that attaches AlertCards
        if (loadIndex < advisories.size()) return;

        if (!hasFullyLoaded) {
            hasFullyLoaded = true;
            initiallyFullyVisible = isScrolledToBottom();
            hasScrolledToBottom = !(dataModel.isForceScroll());
        }

        // Also marks the list as read when it fits or is already at the bottom on a later attach.
        hasScrolledToBottom = hasScrolledToBottom || isScrolledToBottom();

        // Initialize state of enabling and disabling the two buttons
        refreshState();

        // Sets hasScrolledToBottom once and refreshes the buttons; nothing here sets it back to
        // false.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isScrolledToBottom()) {
                    if (!hasScrolledToBottom) {
                        hasScrolledToBottom = true;
                        refreshState();
                    }
                }
            }
        });

        // Periodically refresh the button states
        handler.removeCallbacks(refreshTask);
        // Removing the task first keeps only one refresh pending when this method runs again.
        handler.postDelayed(refreshTask, 1500);

        // The content replaces the spinner only after every child view has attached.
        this.progressBar.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard and clears EditText focus before showing the busy indicator and marking a
     * save in flight.
     */
    protected final void beginSaving() {
        if (getContext() != null) {
            KeyboardUtils.hideKeyboard(getContext(), alertListView);
        }
        View currentFocus = getFocusedView();
        if (currentFocus instanceof EditText) { currentFocus.clearFocus(); }
        BusyIndicator.show(this);
        isSaving = true;
    }

    /**
     * Only a query carrying the pacs command starts an integration, using its fdiID and empID; an
     * empty query is ignored, a query without parameters shows the invalid-link toast, and any
     * other command the unsupported-link toast.
     */
    @Override
    public void onUrlChanged(String url) {
        String responseURL = UrlUtils.extractQuery(url);

        if (TextUtils.isEmpty(responseURL)) { return; }

        Map<String, String> params = UrlUtils.parseQuery(responseURL);

        if (params.size() == 0) {
            Toast toast = Toast.makeText(getActivity(), getString(StringIds.invalidLinkMessage), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        String command = params.get("EpicCommmand");

        // Check for PACS
        if (!TextUtils.isEmpty(command) && command.equals("pacs")) {
            startIntegration(params.get("fdiID"), params.get("empID"));
        } else {
            Toast toast = Toast.makeText(getContext(), StringIds.unsupportedLinkMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The host and nestedInFragment are set here, before onCreate, which reads nestedInFragment to
     * decide on the options menu.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = ActivityServiceLocator.locate(this, BpaCallbacks.class, false);
        nestedInFragment = (getParentFragment() instanceof DialogFragment);
    }

    /**
     * Loads the advisories for the model's blob key, prepares acknowledgement reasons and picks
     * the negative action mode, forcing None when an acknowledgement is required. A fresh start
     * assumes hasScrolledToBottom true until onViewAttached sets it from isForceScroll. The tags
     * and importance buckets built at the end feed onCreateView and onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.dataModel = getArguments().getParcelable("DataModel");

            advisories = BpaBlobStore.instance.loadBpas(getHaikuApplication().getSessionState(), dataModel.getBlobKey());
            for(BestPracticeAdvisory bpa : advisories) {
                if (bpa.getAcknowledgementReasonModel() != null) {
                    bpa.getAcknowledgementReasonModel().setupUnableToTakeActionReason(getContext());
                }
            }

            actionMode = dataModel.getNegativeActionType();
            // Don't allow the BPA to be ignored if an acknowledgement is mandatory
            if (hasRequiredAcknowledgement()) {
                actionMode = DialogResult.None;
            }

            loadIndex = 0;
            if (savedInstanceState != null) {
                hasFullyLoaded = savedInstanceState.getBoolean("HasFullyLoaded");
                initiallyFullyVisible = savedInstanceState.getBoolean("InitiallyFullyVisible");
                hasScrolledToBottom = savedInstanceState.getBoolean("HasScrolledToBottom");
                hardStopped = savedInstanceState.getBoolean("HardStopped");
                addingDiagnosis = savedInstanceState.getBoolean("IsAddingDx");
                isSaving = savedInstanceState.getBoolean("IsSaving");
                alertIds.addAll((List<Integer>) savedInstanceState.getSerializable("BPAListIDs"));
            } else {
                hasFullyLoaded = false;
                initiallyFullyVisible = false;
                hasScrolledToBottom = true;
                hardStopped = false;
                addingDiagnosis = false;
                isSaving = false;
            }
            // The title shows the advisory count through the titleFormat string.
            setTitle(String.format(getString(BpaStrings.titleFormat), advisories.size()));
            String title = dataModel.getTitle();
            if (!TextUtils.isEmpty(title)) {
                setSubtitle(title);
            }
            // disable `this` from having an options menu(overflow menu) if this is an embedded fragment
            setHasOptionsMenu(!nestedInFragment);
        } else {
            throw new IllegalStateException("Arguments to " + getClass().getName() + " must not be null");
        }
        for (int i = 0; i < advisories.size(); i++) {
            alertFragmentTags.add(String.format("%s_%s", "AlertFragment", Integer.toString(i)));
        }
        advisoriesByImportance = BestPracticeAdvisory.bucketBPAsByImportance(advisories);
    }

    /**
     * None mode hides the ignore item so only accept remains; Cancel and Dismiss relabel it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(ResourceIds.dialogLayoutId, menu);

        switch(getActionMode()) {
            case None:
                menu.findItem(BpaIds.ignoreMenuItem).setVisible(false);
                break;
            case Cancel:
                menu.findItem(BpaIds.ignoreMenuItem).setTitle(BpaStrings.cancel);
                break;
            case Dismiss:
                menu.findItem(BpaIds.ignoreMenuItem).setTitle(BpaStrings.dismiss);
                break;
        }
    }

    /**
     * Adds one header and one empty section per importance bucket in the map's key order;
     * onViewCreated uses the same order to pick each advisory's container. The hint goes first in
     * a standalone layout and last when nested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retval = inflater.inflate(BpaLayouts.bpaFragment, container, false);
        this.progressBar = (ProgressBar) retval.findViewById(BpaIds.progressBar);
        this.contentLayout = (LinearLayout) retval.findViewById(BpaIds.contentLayout);
        this.scrollView = (NestedScrollView) retval.findViewById(BpaIds.scrollView);
        this.alertListView = (BPAAlertListView) retval.findViewById(BpaIds.alertList);
        this.alertListView.setDelegate(this);
        int index = 0;
        for (String bpaImportance : advisoriesByImportance.keySet()) {
            // Subtitles are placed above the corresponding AlertCard elements group
            List<BestPracticeAdvisory> subList = advisoriesByImportance.get(bpaImportance);
            BestPracticeAdvisory headerElement =subList.get(0);
            View subtitleView = createAdvisoryHeader(headerElement, subList.size());
            // BPA sections are displayed underneath each corresponding subtitles
            View sectionView = createSectionLayout(index);
            alertListView.addView(subtitleView);
            alertListView.addView(sectionView);
            index++;
        }
        // Hint seems awkward and redundant with screen reader, so only show it if not using a screen reader
        hintView = (TextView) inflater.inflate(BpaLayouts.bpaHint, contentLayout, false);
        if (nestedInFragment) {
            contentLayout.addView(hintView);
        } else {
            contentLayout.addView(hintView, 0);
        }

        return retval;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting refresh task, which would otherwise keep running on the handler
        // after destroy.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Both items go through requestAction, so the adding-diagnosis guard and the actionable-item
     * check apply to them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle otem selection
        if (item.getItemId() == BpaIds.acceptMenuItem) {
            requestAction(ManualAction.AcceptManualActions);
            return true;
        } else if (item.getItemId() == BpaIds.ignoreMenuItem) {
            requestAction(ManualAction.IgnoreManualActions);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateActionBarAnimation(true);
        // Releasing here means a pacs link followed after resuming creates a new session.
        IntegrationSession.release(integrationSession);
        integrationSession = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem accept = menu.findItem(BpaIds.acceptMenuItem);
        if (accept != null) {
            accept.setEnabled(canAcceptActions());
        }

        MenuItem ignore = menu.findItem(BpaIds.ignoreMenuItem);
        if (ignore != null) {
            ignore.setEnabled(canIgnoreActions());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarAnimation(false);
    }

    /**
     * Writes the advisories back under the same blob key that onCreate loads from, so a recreated
     * fragment finds them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("HasFullyLoaded", hasFullyLoaded);
        outState.putBoolean("InitiallyFullyVisible", initiallyFullyVisible);
        outState.putBoolean("HasScrolledToBottom", hasScrolledToBottom);
        outState.putBoolean("HardStopped", hardStopped);
        outState.putBoolean("IsAddingDx", addingDiagnosis);
        outState.putBoolean("IsSaving", isSaving);
        outState.putSerializable("BPAListIDs", alertIds);
        String blobKey = dataModel.getBlobKey();
        BpaBlobStore.instance.storeBpas(getHaikuApplication().getSessionState(), blobKey, advisories);
    }

    /**
     * Reuses a child fragment already restored under its tag, otherwise adds a new one into the
     * section whose index matches the advisory's importance name in bucket key order. Every
     * advisory gets a fresh AlertManager, and the aggregator holds this fragment only weakly;
     * stops are displayed unless the mode is Cancel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (host instanceof BpaDialogFragment) {
            BpaDialogFragment dialogFragment = (BpaDialogFragment) host;
            dialogFragment.setTitle(String.format(getString(BpaStrings.titleFormat), advisories.size()));
            dialogFragment.setBottomButtonMode(actionMode);
        }

        List<AlertManager> alerts = new LinkedList<>();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<String> importances = new ArrayList<>(advisoriesByImportance.keySet());

        for (BestPracticeAdvisory advisory : advisories)
        {
            String advisoryTag = alertFragmentTags.get(advisories.indexOf(advisory));
            AlertManager manager = new AlertManager(advisory);
            alerts.add(manager);
            AlertFragment alertFragment = (AlertFragment) fragmentManager.findFragmentByTag(advisoryTag);
            if (alertFragment == null) {
                alertFragment = new AlertFragment();
                transaction.add(alertIds.get(importances.indexOf(advisory.getImportanceName())),
                        alertFragment, advisoryTag);
            }
            alertFragment.setAdvisory(advisory);
            alertFragment.setAlertManager(manager);
        }
        transaction.commit();
        WeakReference<AlertAggregator.AlertDelegate> delegate = new WeakReference<>(this);
        boolean displayStops = actionMode != DialogResult.Cancel;
        this.visibilityTracker = new AlertAggregator(alerts, delegate, displayStops);
        // The initial hard stop comes from the aggregator; later changes arrive through
        // onAlertsChanged.
        hardStopped = visibilityTracker.hasPendingAlert();
    }

}
