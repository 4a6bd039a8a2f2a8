/*
 * Hosts the worklist screen as a container fragment: when the activity is created, it reuses or
 * creates the worklist session stored on the hosting activity and then adds WorkListFragment as
 * its first child. Child screens call back through the WorkListHost and CollectionHost methods,
 * which push either a flowsheet template or one of two specimen-collection fragments onto the
 * child stack. Closing a collection and any flowsheet session update both set the flag on the
 * shared worklist session that requests a worklist refresh. The MAR session lives on the activity
 * and is read and written there rather than held here. getSession returns null until
 * onActivityCreated has run.
 */
package com.brivitra.clinical.worklist;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.authentication.fragment.AuthenticationHostFragment;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsBaseFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;
import com.brivitra.clinical.lab.collection.CollectionFragment;
import com.brivitra.clinical.lab.collection.CollectionHost;
import com.brivitra.clinical.lab.collection.SpecimenCollectionFragment;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.WorkListSession;
import com.brivitra.haiku.android.MenuFragment;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;

import java.util.ArrayList;
import java.util.Date;

@MenuFragment
public class WorkListHostFragment extends AuthenticationHostFragment
        implements WorkListHost, CollectionHost, FlowsheetsTemplateHostFragment.FlowsheetsSessionCallback {

    /**
     * Assigned only in onActivityCreated and also stored on the activity, so later host instances
     * on the same activity share one session object; it is null before that callback.
     */
    private WorkListSession worklistSession;

    /**
     * Wraps the flowsheet ID and row IDs in an FltIdentifier with a fresh FlowsheetsSession,
     * builds the arguments in the Worklist settings context, and pushes the template host as a
     * child tagged with its class name.
     */
    private void launchFlowsheet(ArrayList<String> taskRowIDs, String taskFLTID, Date taskInstant) {
        FltIdentifier fltInfo = new FltIdentifier(taskFLTID, taskRowIDs);
        FlowsheetsSession fltDisplaySession = new FlowsheetsSession();
        Bundle args = FlowsheetsTemplateHostFragment.newPropertiesArgs(fltInfo, taskInstant, false,
                false, true, fltDisplaySession, FlowsheetsBaseFragment.SettingsContext.Worklist);

        // Launch the template host fragment for the flowsheet
        pushFragment(FlowsheetsTemplateHostFragment.class, args, FlowsheetsTemplateHostFragment.class.getName());
    }

    private void launchCollection(Task task, ScanResult scanResult) {
        // The task flag picks one of two collection screens: the lab SpecimenCollectionFragment
        // with MAR and workflow arguments, or the worklist rows' own SpecimenCollectionFragment
        // with the raw task and scan.
        if (task.getUsesBeakerCollection()) {
            // The refresh request is recorded as soon as the lab collection opens; clearCollection
            // sets the same flag again later.
            getSession().setRequestRefreshOnWorkList(true);

            // Clear mar session data that is specific to mar ui display
            MARSession collectionMarSession = new MARSession(getEpicSettings());
            // Only the MAR state is carried over, and the fragment receives this new object, not
            // the activity's own MAR session.
            collectionMarSession.setMarState(getMarSession().getMarState());

            Bundle args = new Bundle();
            args.putSerializable("IPCollectionFragment.task_id", task.getTaskID());
            args.putSerializable("IPCollectionFragment.mar_session", collectionMarSession);
            args.putSerializable("IPCollectionFragment.workflow", WorkflowActivity.WorkList);
            // The scan is optional: with no scan the key is left out of the bundle, and with one
            // only its specimen part is passed.
            if (scanResult != null) {
                args.putSerializable("IPCollectionFragment.scan_result", scanResult.getSpecimenScan());
            }

            pushFragment(SpecimenCollectionFragment.class, args, SpecimenCollectionFragment.class.getName());
        } else {
            // This path stores the whole Task and ScanResult, and a null scan result is put into
            // the bundle as is.
            Bundle args = new Bundle();
            args.putSerializable("com.brivitra.clinical.worklist.speccollection.task", task);
            args.putSerializable("com.brivitra.clinical.worklist.speccollection.scanresult", scanResult);
            pushFragment(com.brivitra.clinical.worklist.rows.SpecimenCollectionFragment.class, args, com.brivitra.clinical.worklist.rows.SpecimenCollectionFragment.class.getName());
        }
    }

    @Override
    public void openCollection(Task task, ScanResult scanResult) {
        launchCollection(task, scanResult);
    }

    @Override
    public void clearCollection() {
        // Closing a collection does nothing here except request a worklist refresh.
        getSession().setRequestRefreshOnWorkList(true);
    }

    @Override
    public WorkListSession getSession() {
        return worklistSession;
    }

    @Override
    public void openFlowsheet(ArrayList<String> taskRowIDs, String taskFLTID, Date taskInstant) {
        launchFlowsheet(taskRowIDs, taskFLTID, taskInstant);
    }

    @Override
    public MARSession getMarSession() {
        // Always read from the activity rather than cached, so a session replaced through
        // setMarSession is seen by the next collection launch.
        return (MARSession)((IRoverContext) getActivity())
                .getSession(RoverSessionType.MAR);
    }

    @Override
    public void setMarSession(MARSession session) {
        ((IRoverContext) getActivity()).setSession(RoverSessionType.MAR, session);
    }

    @Override
    public void onSessionUpdated(FlowsheetsSession flowsheetsSession, boolean isLocalized) {
        // Any flowsheet change, localized or not, only marks the worklist for refresh; the session
        // argument itself is not used.
        getSession().setRequestRefreshOnWorkList(true);
    }

    @Override
    protected AuthenticationWorkflowFragment.WorkflowListener getAuthenticationCallbacks() {
        // With no authentication pending there is nothing to route, so no listener is returned.
        if (!hasCallbackTag())
            return null;
        // A listener registered under the callback tag directly in this host's child manager wins;
        // otherwise the lookup goes one level down into the lab collection fragment, found by the
        // class-name tag launchCollection gave it.
        if (getChildFragmentManager().findFragmentByTag(getCallbackTag()) != null)
            return (AuthenticationWorkflowFragment.WorkflowListener)getChildFragmentManager().findFragmentByTag(getCallbackTag());
        CollectionFragment fragment = (CollectionFragment)getChildFragmentManager()
                .findFragmentByTag(SpecimenCollectionFragment.class.getName());
        // Null when no lab collection fragment is on the child stack, for example when the
        // worklist rows' collection screen was used instead.
        if (fragment == null)
            return null;
        return (AuthenticationWorkflowFragment.WorkflowListener) fragment.getChildFragmentManager()
                .findFragmentByTag(getCallbackTag());
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Fails fast, because the session, MAR and popup calls in this class all cast the activity
        // to IRoverContext.
        if (!(activity instanceof IRoverContext))
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + IRoverContext.class.getSimpleName());

        IRoverContext roverActivity = (IRoverContext)activity;
        // An existing session is reused, so worklist state survives recreation of this fragment on
        // the same activity; only when none exists is one built from the user, patient and
        // encounter.
        if (roverActivity.getSession(RoverSessionType.Worklist) != null)
            this.worklistSession = (WorkListSession)roverActivity.getSession(RoverSessionType.Worklist);
        else
        {
            String userID = getEpicContext().getUserID();
            // The hosting activity must be a PatientContextActivity, otherwise this cast throws
            // ClassCastException.
            String patientID = ((PatientContext) getHaikuActivity()).getPatient().getID();
            String patientDAT = Encounter.getDAT(((PatientContext) getHaikuActivity()).getEncounter());

            this.worklistSession = new WorkListSession(userID,patientID,patientDAT);
            // Stored back on the activity so later getSession calls and later host instances find
            // the same object.
            roverActivity.setSession(RoverSessionType.Worklist, this.worklistSession);
        }

        // Added after worklistSession is assigned, so getSession is no longer null by the time the
        // list child is added.
        showFragment(WorkListFragment.class, null, WorkListFragment.class.getName(), true);
    }

    @Override
    public void onPause() {
        // Disabled while paused and re-enabled in onResume, so the popup setting follows whether
        // this screen is in the foreground.
        super.onPause();
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IRoverContext)getActivity()).setPatientSummaryPopupEnabled(true);
        // If authentication is still pending when the screen returns, this host pops itself and
        // notifies with true instead of staying open.
        if (hasCallbackTag())
            popFragmentAndNotify(true);
    }

    @Override
    public void refreshCollection() {
        getChildFragmentManager().popBackStack();
    }

}
