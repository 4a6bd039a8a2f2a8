/*
 * Completes or skips one worklist task on the server in two chained asynchronous calls. perform
 * runs loadInitialState, which builds a fresh State from the user, patient, encounter and
 * department and sends it with InitTaskList. The callback stores the returned IDs in the state
 * field and only then calls completeTask, which sends CompTask with that state, the task ID and
 * instant, and the last load instant. Either failure ends the route with the server's error text.
 * On success, the response's completion message, the skipped flag, or neither decides whether the
 * route ends with a titled message, a toast or a plain dismissal.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.model.UserMessage;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.TaskInstanceStatus;
import com.brivitra.clinical.worklist.TaskAction2;
import com.brivitra.clinical.worklist.services.CompTask;
import com.brivitra.clinical.worklist.services.InitTaskList;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.Date;

public final class CompleteTaskRoute extends WorkflowRoute {

    private final Date taskInstant;
    private final TaskAction2 action;
    private final boolean skipped;
    private final String taskID;
    /**
     * Passed through unchanged to the CompTask request.
     */
    private final String lastLoadInstant;
    /**
     * Null until the InitTaskList callback assigns it; completeTask reads it, so it has to run
     * after that callback.
     */
    private State state;

    public CompleteTaskRoute(WorkflowRouteContext context,
                             String taskID,
                             Date taskInstant,
                             TaskAction2 action,
                             String lastLoadInstant,
                             boolean skipped) {
        super(context);
        this.taskID = taskID;
        this.taskInstant = taskInstant;
        this.action = action;
        this.lastLoadInstant = lastLoadInstant;
        this.skipped = skipped;
    }

    /**
     * Calls the other constructor providing default values of {@code false} as {@code skipped}.
     */
    public CompleteTaskRoute(WorkflowRouteContext context,
                             String taskID,
                             Date taskInstant,
                             TaskAction2 action,
                             String lastLoadInstant) {
        this(context,
                taskID,
                taskInstant,
                action,
                lastLoadInstant,
                false
        );
    }

    private final void completeTask() {
        RouteHost host = getContext().getOwner().routeStateFor(this);
        LegacyServerCommand<CompTask.Request, CompTask.Response> command =
                new LegacyServerCommand<>();
        command.setConnection(host.getHostActivity().getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.CompTask");
        command.setRequestClass(CompTask.Request.class);
        command.setResponseClass(CompTask.Response.class);

        // The request object comes from the command itself and is filled field by field below.
        CompTask.Request request = command.getRequest();
        State state = this.state;
        request.setState(state);
        request.setTaskID(this.taskID);
        request.setTaskInstant(this.taskInstant);
        request.setStatus(TaskInstanceStatus.Uncompleted);
        // The request's skipped value follows the action, while the skipped field only decides
        // which success branch runs below.
        request.setSkipped(action == TaskAction2.Skip);
        request.setLastLoadInstant(this.lastLoadInstant);

        // The tracker for this command is tagged with a request name.
        ServiceRequestTracker info = ServiceRequestTracker.from(command);
        info.setRequestName("CompTaskRequest");
        command.beginExecute(
                host,
                new ServiceCallback<CompTask.Request,
                                    CompTask.Response,
                                    RouteHost>() {
                    @Override
                    public void didFinish(RouteHost owner,
                                          Command<CompTask.Request, CompTask.Response> command) {
                        // routeDidCancel is sent to the delegate before the outcome is examined,
                        // on every result.
                        CompleteTaskRoute.this.getContext().getOwner()
                                .routeDidCancel(CompleteTaskRoute.this);
                        if (command.hasError()) {
                            CommandError error = command.getError();
                            finishWithErrorDefaults(
                                    CompleteTaskRoute.this,
                                    new UserMessage.ResolvableText(error.getErrorMessage()),
                                    false,
                                    2,
                                    null
                            );
                        } else {
                            // The response turns its completion result into text using the host
                            // context; a non-null text takes priority over both the toast and the
                            // dismissal.
                            String message = command.getResponse()
                                    .getLocalizedCompletionResultMessage(
                                            CompleteTaskRoute.this.getContext().getOwner().getPatientActivity()
                                    );
                            // Example: a message together with skipped set to true still shows
                            // only the titled message, since this check comes first.
                            if (message != null) {
                                finishWithError(
                                        new UserMessage.TitledMessage(BrainStrings.completionResultTitle, message),
                                        true
                                );
                            } else if (CompleteTaskRoute.this.skipped) {
                                // The toast uses duration 0, the short Android toast length, and
                                // has no format arguments.
                                CompleteTaskRoute.this.getContext().getOwner().routeDidFinish(
                                        CompleteTaskRoute.this,
                                        new ToastAction(BrainStrings.completionToastMessage, 0),
                                        true
                                );
                            } else {
                                // With no message and skipped false, the route is simply dismissed
                                // with the default arguments.
                                WorkflowRouteDelegate.RouteDefaults.dismissRoute(
                                        CompleteTaskRoute.this.getContext().getOwner(),
                                        CompleteTaskRoute.this,
                                        false,
                                        2,
                                        null
                                );
                            }
                        }
                    }
                }
        );
    }

    /**
     * First step of perform; it ends either in completeTask or in an error finish, never both.
     */
    private final void loadInitialState() {
        RouteHost host = getContext().getOwner().routeStateFor(this);
        // A new State is made on every call and is only stored in the field after the server call
        // succeeds.
        State initialState = new State();

        initialState.setEmpID(host.getHostActivity().getEpicSettings().getUserID());
        initialState.setEptIDExt(getContext().getPatient().getID());
        initialState.setEptDAT(getContext().getEncounter().getDAT());
        initialState.setLoginDeptID(host.getHostActivity().getEpicSettings().getDepartment().getID());

        LegacyServerCommand<InitTaskList.Request, InitTaskList.Response> command =
                new LegacyServerCommand<>();
        command.setConnection(host.getHostActivity().getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.InitTaskList");
        command.setRequestClass(InitTaskList.Request.class);
        command.setResponseClass(InitTaskList.Response.class);

        InitTaskList.Request request = command.getRequest();
        request.setState(initialState);
        // Only this initial call sets SuppressConnectionErrors; the CompTask command sets no
        // options.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);

        ServiceRequestTracker info = ServiceRequestTracker.from(command);
        info.setRequestName("InitTaskListRequest");
        command.beginExecute(
                host,
                new ServiceCallback<InitTaskList.Request,
                                    InitTaskList.Response,
                                    RouteHost>() {
                    @Override
                    public void didFinish(RouteHost owner,
                                          Command<InitTaskList.Request,
                                                  InitTaskList.Response> command) {
                        CompleteTaskRoute.this.getContext().getOwner()
                                .routeDidCancel(CompleteTaskRoute.this);

                        // On success the three server IDs are added to the state before it is
                        // stored and used.
                        if (!command.hasError()) {
                            initialState.setAdmitDeptID(command.getResponse().getAdmitDeptID());
                            initialState.setProfileID(command.getResponse().getProfileID());
                            initialState.setEptID(command.getResponse().getEptID());
                            // The field is assigned before completeTask because completeTask reads
                            // this.state rather than taking a parameter.
                            state = initialState;
                            completeTask();
                        } else {
                            CommandError error = command.getError();
                            // A failure here stops the chain, so CompTask is never sent.
                            finishWithErrorDefaults(
                                    CompleteTaskRoute.this,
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
        // Both server calls run asynchronously; perform returns at once.
        loadInitialState();
    }
}
