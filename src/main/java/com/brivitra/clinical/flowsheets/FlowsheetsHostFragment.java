/*
 * Hosts the flowsheets tool for one patient and decides, once, which screen to open first. The
 * choices are a placeholder when the encounter has no date, a template or LDA opened directly from
 * a flowsheets deep link, or the gateway screen. The FlowsheetsSession is shared through the
 * host's session store and carries the selected identifier and mode to the child screens. A status
 * flag and the BPA tag and blob key are kept in saved state, so recreation neither reopens the
 * first screen nor loses BPA routing. In the deep-link flow, any session update ends the tool:
 * usage may be tracked, then a back press is issued that onBackPressed lets through.
 */
package com.brivitra.clinical.flowsheets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.browser.BrowserFragment;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.components.fragments.SimpleLayoutFragment;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsGatewayFragment;
import com.brivitra.clinical.flowsheets.lda.LdaSelectionFragment;
import com.brivitra.clinical.flowsheets.simple.FlowsheetHostFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.flowsheets.PendingLda;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuFragment;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.command.TrackFeatureUseWorkerFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserFragment;
import com.brivitra.haiku.android.text.DeepLinkParser;
import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.BpaCallbacks;
import app.bpa.BpaFragment;

import java.util.Date;
import java.util.List;

/**
 * Hosts the flowsheets tool for the current patient.
 */
@MenuFragment
public class FlowsheetsHostFragment extends FragmentContainer implements FlowsheetsCallback, BpaCallbacks, FlowsheetsTemplateHostFragment.FlowsheetsSessionCallback
{
    /**
     * Stays unopened until openFromIntent first navigates; it is saved and restored so the first
     * screen is shown only once per fragment.
     */
    private enum FlowsheetsStatus
    {
        FlowsheetsUnopened,
        FlowsheetsOpened
    }

    /**
     * Taken from the host's session store under RoverSessionType.Flowsheets when one exists there,
     * otherwise created.
     */
    private FlowsheetsSession session;

    /**
     * Tag of the fragment that asked for the BPA; onManualAction looks it up in the gateway's
     * child fragments.
     */
    private String bpaTargetTag;
    /**
     * Key of the stored alert group, kept so onManualAction can remove those BPAs; it is null once
     * they are removed.
     */
    private String bpaBlobKey;

    private FlowsheetsStatus status;

    // Whether to navigate directly to an intent identifier
    private boolean hasIntentIdentifier = false;
    /**
     * Deep-link context; a non-empty value makes onSessionUpdated record department usage.
     */
    private String intentContext = "";
    /**
     * Set just before the deep-link flow issues its own back press, so onBackPressed returns
     * false.
     */
    private boolean finishRequested = false;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Checked here so that a host without IRoverContext fails at attach, not at a later cast.
        if (!(activity instanceof IRoverContext))
        {
            throw new IllegalStateException(activity.getClass().getSimpleName()
                    + " must implement " + IRoverContext.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returning early leaves status null, so openFromIntent's first-open branch does not run,
        // and no title is set.
        if (!getHaikuActivity().isReadyToStart()) return;

        // Default for a fresh start; a saved status below replaces it.
        setStatus(FlowsheetsStatus.FlowsheetsUnopened);

        // restore state after recreation
        if (savedInstanceState != null)
        {
            setStatus((FlowsheetsStatus)savedInstanceState.getSerializable(EXTRA_CURRENT_STATUS));
            bpaTargetTag = savedInstanceState.getString(EXTRA_BPA_TARGET_TAG);
            // This literal key must match the one written in onSaveInstanceState.
            bpaBlobKey = savedInstanceState.getString("BPABlobKey");
        }

        setTitle(((RoverPatientActivity)getActivity()).getPatient().getName());
        setSubtitle(((RoverPatientActivity)getActivity()).buildPatientTitle());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        invalidateTitles();
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read back in onCreate.
        outState.putSerializable(EXTRA_CURRENT_STATUS, status);
        outState.putString(EXTRA_BPA_TARGET_TAG, bpaTargetTag);
        outState.putString("BPABlobKey", bpaBlobKey);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has restored status, so the first-open check sees the saved value.
        openFromIntent();
    }

    private void setStatus(FlowsheetsStatus status)
    {
        this.status = status;
    }

    private void openFromIntent()
    {
        // No encounter date: show the placeholder screen instead.
        if (TextUtils.isEmpty(((PatientContext) getActivity()).getEncounter().getDAT()))
        {
            // Returns before status changes, so it stays unopened and a recreated fragment checks
            // the date again.
            showFragment(SimpleLayoutFragment.class, null, SimpleLayoutFragment.class.getName(), true);
            return;
        }

        // An existing session from the host is reused so its selection survives.
        session = (FlowsheetsSession) ((IRoverContext) getActivity()).getSession(RoverSessionType.Flowsheets);

        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();

        String identifierInput = null;
        Date dateInput = null;
        // Only flowsheets links supply the identifier, context and date; other links leave them
        // null or empty.
        if (DeepLinkParser.isFlowsheetsLink(uri))
        {
            identifierInput = DeepLinkParser.getIdentifier(uri);
            intentContext = DeepLinkParser.getIntentContext(uri);
            dateInput = DeepLinkParser.getDate(uri);
            // An empty identifier falls back to the gateway screen.
            if (identifierInput != null && !identifierInput.isEmpty())
            {
                hasIntentIdentifier = true;
            }
        }

        if (session == null)
        {
            // Registered with the host so later lookups under the same key find this instance.
            session = new FlowsheetsSession();
            ((IRoverContext)getActivity()).setSession(RoverSessionType.Flowsheets, session);
        }

        if (status == FlowsheetsStatus.FlowsheetsUnopened) // On first time on fragment
        {
            // Set before navigating so the saved state records opened even if navigation is
            // interrupted.
            setStatus(FlowsheetsStatus.FlowsheetsOpened);
            //launch straight to the identifier if we have one
            if (hasIntentIdentifier)
            {
                // Opened from a deep link: hide the side navigation
                RoverPatientActivity parentActivity = ((RoverPatientActivity)getActivity());
                parentActivity.setSideNavigationEnabled(false);
                FltIdentifier fltIdentifier = new FltIdentifier(identifierInput);
                // fromIntent true means the column arguments get false for their third flag.
                openIdentifier(fltIdentifier, true, dateInput);
            } else {
                showFragment(FlowsheetsGatewayFragment.class, null, FlowsheetsGatewayFragment.class.getName(), true);
            }
        }
    }

    /**
     * Reports one use of intentContext against the current department's ID; it is called only at
     * the end of a deep-link flow with a non-empty context.
     */
    private void trackDepartmentUsage()
    {
        String department = ((HaikuActivity)getActivity())
                .getEpicSettings().getDepartment().getID();
        TrackFeatureUseWorkerFragment.trackFeatureUse(
                this, getTag(), intentContext,
                TrackFeatureUseWorkerFragment.ContextType.Department,
                department, false, 1);
    }

    /**
     * Displays the selected identifier.
     * @param identifier The selected identifier
     * @param fromIntent If navigation originated from a deep link
     * @param specificDate The date from the deep link, if any
     */
    private void openIdentifier(FltIdentifier identifier, boolean fromIntent, Date specificDate)
    {
        if (identifier.isLDA() && !identifier.hasAssessmentRows())
        {
            // This LDA has no assessment (flowsheet) rows, so tell the user it can't be opened.
            MessageDialog no_assessments = new MessageDialog();
            no_assessments.setArguments(MessageDialog.buildArguments(
                    null,
                    getString(FlowsheetsStrings.noAssessmentRows),
                    getString(FlowsheetsStrings.ldaUnavailable),
                    null,
                    true));

            no_assessments.show(getFragmentManager(), MessageDialog.class.getName());
            return;
        }

        // Prepare arguments for the data entry column
        Bundle args = FlowsheetsTemplateHostFragment.newColumnArgsWithDate(identifier, true, !fromIntent, specificDate);

        // Store the selected identifier before we navigate
        getFlowsheetsSession().setSelectedIdentifier(identifier);

        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        if (identifier.isLDA())
        {
            // Navigate the assessment for an LDA selection
            getFlowsheetsSession().setIsLdaAssessments();
            // This tag separates the assessments screen from the properties screen, which uses the
            // same fragment class.
            showFragment(FlowsheetsTemplateHostFragment.class, args, "com.brivitra.clinical.flowsheets.FlowsheetsTemplateDataEntryFragmentAssessments", false);
        }
        else if (identifier.isSimpleTemplate() && !FlowsheetUtils.isReadOnlyContext(encounter, getEpicSettings(), getFlowsheetsSession()))
        {
            // Use a simple flowsheet layout for simple templates
            Bundle simpleFlowsheetArgs = FlowsheetHostFragment.createArguments(identifier, true);
            getFlowsheetsSession().setIsFlowsheetTemplate();
            showFragment(FlowsheetHostFragment.class, simpleFlowsheetArgs, FlowsheetHostFragment.class.getName(), false);
        }
        else
        {
            // Navigate our column
            getFlowsheetsSession().setIsFlowsheetTemplate();
            showFragment(FlowsheetsTemplateHostFragment.class, args, FlowsheetsTemplateHostFragment.class.getName(), false);
        }

    }


    @Override
    public void openWebLink(String link, String tag)
    {
        // Shown as an overlay, so the current flowsheet screen stays beneath it.
        Bundle args = WebViewBrowserFragment.createArguments(link, true, tag);
        showOverlayFragment(BrowserFragment.class, args, BrowserFragment.class.getName());
    }

    @Override
    public void showLdaIcons(String flowsheetContext,List<String> ldaIconsIDList, LocationEntity optionalLocationEntity, LdaIconType iconType) {
        // The LDA selection screen receives the context, icon IDs, optional location and icon
        // type.
        Bundle args = LdaSelectionFragment.createArguments(flowsheetContext,ldaIconsIDList,optionalLocationEntity, iconType);

        showFragment(LdaSelectionFragment.class, args, LdaSelectionFragment.class.getName(), false);

        // Run the pending transaction right away
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onSessionUpdated(FlowsheetsSession updatedSession, boolean userCancelled)
    {
        // Any update during a deep-link flow ends the tool, whether or not the user cancelled.
        if (hasIntentIdentifier)
        {
            if (!intentContext.equals(""))
            {
                trackDepartmentUsage();
            }
            // Must be set before the back press so onBackPressed returns false for it.
            finishRequested = true;
            getActivity().onBackPressed();
            return;
        }
        if (updatedSession.isAddingNewLda())
        {
            // Only a confirmed new LDA is recorded; a cancelled add leaves the session and screens
            // as they are.
            if (!userCancelled)
            {
                // Writes to this fragment's session, not to updatedSession, and then leaves the
                // LDA selection screen.
                session.setLastAddedLdaID(updatedSession.getSelectedIdentifier().getLdaID());
                refreshView();
            }
        }
    }

    /** FlowsheetsCallback's name for the same session. */
    @Override
    public FlowsheetsSession getSession()
    {
        return getFlowsheetsSession();
    }

    public FlowsheetsSession getFlowsheetsSession()
    {
        if (session == null)
        {
            // Unlike openFromIntent, this lazy path does not register the session with the host.
            session = new FlowsheetsSession();
        }

        return session;
    }

    @Override
    public void refreshView()
    {
        // Pop back to before the LDA selection screen
        getChildFragmentManager().popBackStack(LdaSelectionFragment.class.getName(), 1);
    }

    @Override
    public <T extends Fragment & BpaCallbacks> void showBpaFragment(BpasEntity bpasEntity,
                                                                    T bpaCallback)
    {
        // Remember which fragment receives the BPA callback
        bpaTargetTag = bpaCallback.getTag();

        // The alert group is built from the entity plus the patient's ID, name and encounter date.
        Patient patient = ((PatientContext) getActivity()).getPatient();
        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        String patientID = patient.getID();
        String patientName = patient.getName();

        AlertGroupDataModel alertGroupDataModel = AlertGroupFactory.instance.fromEntity(bpasEntity, patientID, encounter.getDAT(), patientName, getHaikuApplication());

        // The blob key is kept so the stored BPAs can be removed when a manual action arrives.
        bpaBlobKey = alertGroupDataModel.getBlobKey();
        showOverlayFragment(FlowsheetNavigationFragment.class, BpaFragment.newArguments(alertGroupDataModel), FlowsheetNavigationFragment.class.getName());
    }

    @Override
    public void onManualAction(BpaFragment.ManualAction action)
    {
        // Dismiss the stored BPA
        BpaBlobStore.instance.removeBpas(getHaikuApplication().getSessionState(), bpaBlobKey);
        // Cleared so a repeated action does not use a stale key.
        bpaBlobKey = null;

        getChildFragmentManager().popBackStackImmediate(FlowsheetNavigationFragment.class.getName(), 1);

        // Delegate message down to target
        FlowsheetsGatewayFragment flowsheetsnavigation = (FlowsheetsGatewayFragment) getChildFragmentManager().findFragmentByTag(FlowsheetsGatewayFragment.class.getName());
        // The target is found by the saved tag among the gateway's child fragments; if none
        // matches or it lacks BpaCallbacks, the action is not forwarded.
        Fragment target = flowsheetsnavigation == null ? null
                : flowsheetsnavigation.getChildFragmentManager().findFragmentByTag(bpaTargetTag);

        if(target instanceof BpaCallbacks)
        {
            ((BpaCallbacks)target).onManualAction(action);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Skip the default handling once a deep-linked flow has asked to finish.
        if (!(hasIntentIdentifier && finishRequested))
        {
            // Every other case, including a deep-link flow that has not yet finished, uses the
            // normal back handling.
            return super.onBackPressed();
        }
        return false;
    }

    @Override
    public void addPendingLda(FltIdentifier identifier, PendingLda definingLda)
    {
        //Open Properties Screen to add a New LDA
        if (definingLda != null || identifier.hasPropertiesGroup())
        {
            // The pending session is built from the current one, so the properties screen works on
            // it and not on the host's session.
            FlowsheetsSession pendingSession = new FlowsheetsSession(getFlowsheetsSession());
            pendingSession.setPendingLda(definingLda);

            // A null defining LDA means the properties screen adds a brand-new LDA rather than one
            // based on a defining LDA.
            boolean isNewLda = definingLda == null;
            Bundle args = FlowsheetsTemplateHostFragment.newPropertiesArgs(identifier, null, true, true, isNewLda, pendingSession, FlowsheetsBaseFragment.SettingsContext.Flowsheets);
            showFragment(FlowsheetsTemplateHostFragment.class, args, "com.brivitra.clinical.flowsheets.FlowsheetsTemplateDataEntryFragmentProperties", false);
        }
        else
        {
            // Without a properties group the LDA can't be added
            MessageDialog no_properties_alert = MessageDialog.newDialogCancellable(null,
                    getString(FlowsheetsStrings.noPropertiesGroup),
                    getString(FlowsheetsStrings.ldaUnavailable),
                    null,
                    true);
            // Shown as a cancellable message; nothing is navigated.
            no_properties_alert.show(getFragmentManager(), MessageDialog.class.getName());
        }
    }

    @Override
    public void removePendingLda(FltIdentifier selectedIdentifier)
    {
        // Reopens the identifier as normal navigation with no date, so the same checks and routes
        // as any other selection apply.
        openIdentifier(selectedIdentifier, false, null);
    }

    // Keys for saved state
    private static final String EXTRA_CURRENT_STATUS = "CURRENT_STATUS";
    /**
     * Namespaced by class; the BPA blob key uses the plain literal "BPABlobKey" instead.
     */
    private static final String EXTRA_BPA_TARGET_TAG = "com.brivitra.clinical.flowsheets.FlowsheetsHostFragment.bpa_target_tag";
}
