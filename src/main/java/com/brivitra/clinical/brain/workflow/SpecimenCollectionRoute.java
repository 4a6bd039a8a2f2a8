/*
 * Opens the specimen collection screen for one task once the patient's task-list context has
 * loaded. perform calls loadTaskList, which fills the shared State with user, patient, encounter
 * and department identifiers and sends it through InitTaskList. On success, the callback writes
 * the returned admission department, profile and patient IDs back into that same State and calls
 * showCollectionFragment. showCollectionFragment packs either a MARSession or the State and a
 * Task, chosen by usesBeakerCollection, into arguments for BrainSpecimenCollectionFragment and
 * hands the fragment to the delegate. On a service error the route finishes with the server's
 * message instead.
 */
package com.brivitra.clinical.brain.workflow;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.brain.model.UserMessage;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.worklist.services.InitTaskList;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;

public final class SpecimenCollectionRoute extends WorkflowRoute {

    private String taskID;
    private TaskDocumentationType docType;
    private String taskName;
    private ScanResult scanResult;
    /**
     * Chooses the argument layout in showCollectionFragment: true sends a MARSession under the
     * IPCollectionFragment keys, false sends the State and Task under the speccollection keys.
     */
    private final boolean usesBeakerCollection;
    /**
     * Created once and filled in two stages: identifiers in loadTaskList, then server-returned IDs
     * in the InitTaskList callback; showCollectionFragment reads values from both stages.
     */
    private final State state;

    public SpecimenCollectionRoute(WorkflowRouteContext context,
                                   String taskID,
                                   TaskDocumentationType docType,
                                   String taskName,
                                   ScanResult scanResult,
                                   boolean usesBeakerCollection) {
        super(context);
        this.taskID = taskID;
        this.docType = docType;
        this.taskName = taskName;
        this.scanResult = scanResult;
        this.usesBeakerCollection = usesBeakerCollection;
        this.state = new State();
    }

    private final void loadTaskList() {
        RouteHost host = getContext().getOwner().routeStateFor(this);
        State localState = this.state;

        localState.setEmpID(host.getHostActivity().getEpicSettings().getUserID());
        localState.setEptIDExt(getContext().getPatient().getID());
        localState.setEptDAT(getContext().getEncounter().getDAT());
        localState.setLoginDeptID(host.getHostActivity().getEpicSettings().getDepartment().getID());

        // The same State object goes out as the request and is then updated in place by the
        // callback, so no second copy exists.
        InitTaskList.initTaskList(
                host,
                getContext().getConnection().getEpicConnection(),
                state,
                new ServiceCallback<InitTaskList.Request,
                                    InitTaskList.Response,
                                    CallContext>() {
                    @Override
                    public void didFinish(CallContext owner,
                                          Command<InitTaskList.Request, InitTaskList.Response> command) {
                        // The delegate gets routeDidCancel before either outcome is handled, so it
                        // is called on success and on failure alike.
                        SpecimenCollectionRoute.this.getContext().getOwner()
                                .routeDidCancel(SpecimenCollectionRoute.this);

                        // showCollectionFragment must run only after these three setters, because
                        // it reads the admission department, profile and patient IDs from state
                        // when building the MARSession.
                        if (!command.hasError()) {
                            State localState = state;
                            localState.setAdmitDeptID(command.getResponse().getAdmitDeptID());
                            localState.setProfileID(command.getResponse().getProfileID());
                            localState.setEptID(command.getResponse().getEptID());

                            showCollectionFragment();
                        } else {
                            CommandError error = command.getError();
                            // The service error text is wrapped as a ResolvableText and no
                            // fragment is shown.
                            finishWithErrorDefaults(
                                    SpecimenCollectionRoute.this,
                                    new UserMessage.ResolvableText(error.getErrorMessage()),
                                    false,
                                    2,
                                    null
                            );
                        }
                    }
                }
        );
    }

    @Override
    public void perform() {
        loadTaskList();
    }

    /**
     * Public, but it relies on loadTaskList having completed; if called earlier, the MARSession
     * gets whatever ID values state held before the callback set them.
     */
    public final void showCollectionFragment() {
        // The Task is built in both cases but only placed in the arguments when
        // usesBeakerCollection is false.
        Task task = new Task();
        task.setDocType(this.docType);
        task.setName(this.taskName);
        task.setTaskID(this.taskID);

        Bundle args = new Bundle();
        if (usesBeakerCollection) {
            EpicSettings session = getContext().getConnection().getEpicSettings();
            MARSession marSession = new MARSession(session);
            marSession.getMarState().setAdmitDeptID(state.getAdmitDeptID());
            marSession.getMarState().setProfileID(state.getProfileID());
            marSession.getMarState().setEptID(state.getEptID());
            args.putSerializable("IPCollectionFragment.mar_session", marSession);
            args.putSerializable("IPCollectionFragment.task_id", taskID);
            args.putSerializable("IPCollectionFragment.workflow", WorkflowActivity.Brain);
            // In this layout only the specimen part of the scan is passed, and the key is left out
            // entirely when there is no scan.
            if (scanResult != null) {
                args.putSerializable("IPCollectionFragment.scan_result", scanResult.getSpecimenScan());
            }
        } else {
            args.putSerializable("com.brivitra.clinical.worklist.speccollection.state", state);
            args.putSerializable("com.brivitra.clinical.worklist.speccollection.task", task);
            if (scanResult != null) {
                // Here the whole ScanResult is passed rather than its specimen scan.
                args.putSerializable("com.brivitra.clinical.worklist.speccollection.scanresult", scanResult);
            }
        }

        // The child arguments are nested in a second bundle together with the flag, so the host
        // fragment can tell which layout it received.
        Bundle outerArgs = new Bundle();
        outerArgs.putBundle("BrainSpecimenCollectionHostFragment.childArguments", args);
        outerArgs.putBoolean("BrainSpecimenCollectionHostFragment.usesBeakerCollection", usesBeakerCollection);

        Fragment collectionFragment = new BrainSpecimenCollectionFragment();
        collectionFragment.setArguments(outerArgs);
        WorkflowRouteDelegate delegate = getContext().getOwner();
        String fragmentTag = BrainSpecimenCollectionFragment.class.getSimpleName();
        // The fragment is attached with its simple class name as tag, through the delegate's
        // default routeDidFinish.
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(
                delegate,
                this,
                new FragmentAttacher(collectionFragment, fragmentTag),
                false, 4, null
        );
    }
}
