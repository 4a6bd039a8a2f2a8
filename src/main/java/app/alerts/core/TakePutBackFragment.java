/*
 * A fragment with no view that runs the take or put-back service for one patient on behalf of a
 * Host, which is either its activity or the fragment whose child manager it was added to. show
 * adds it once under its class-name tag. Every onResume sends the request, and the response
 * callback updates the host's responsibility and reports a single outcome through onTakeResult or
 * onDeferred. When another user holds responsibility, a conflict dialog lets the user override
 * (which resends the request carrying that user), decline or defer. Pausing, or pressing back on
 * the dialog, tears the fragment down and reports the outcome if the dialog was open.
 */
package app.alerts.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.lab.services.TakePutBack;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.patientmanagement.patientlist.model.LabProperties;

import app.resource.ids.AppStrings;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

/**
 * Initiates and manages the take / put back service. Attach an instance of this fragment to a Host implementation, and
 * this fragment will execute the appropriate service.
 * <p>
 * If the user's responsibility was TakenByOther and the chosen action requires overriding responsibility, a dialog will
 * be presented.
 *
 */
public class TakePutBackFragment extends BaseFragment {

    /**
     * Argument keys are written by newInstance and read back in onCreate, so the values are
     * restored when the fragment is recreated.
     */
    private static final String TAKE_ARGS_KEY = "TAKE_ARGS_KEY";
    private static final String ALLOW_CANCEL_ARGS_KEY = "ALLOW_CANCEL_ARGS_KEY";
    private static final String PATIENT_ID_ARGS_KEY = "PATIENT_ID_ARGS_KEY";
    private static final String PATIENT_DAT_ARGS_KEY = "PATIENT_DAT_ARGS_KEY";

    /**
     * Uses the fragment's child manager, so the worker's parent fragment is the Host that onAttach
     * falls back to when the activity is not a Host.
     */
    public static <F extends Fragment & Host> void show(F fragment, boolean take, boolean allowCancel, String patientId, String dat) {
        FragmentManager childManager = fragment.getChildFragmentManager();
        addFragment(childManager, take, allowCancel, patientId, dat);
    }

    private static void addFragment(FragmentManager childManager, boolean take, boolean allowCancel, String patientId, String dat) {
        // The class-name tag keeps at most one worker per manager. When one already exists, this
        // call does nothing, and the new take, allowCancel and patient values are ignored.
        TakePutBackFragment childWorker = (TakePutBackFragment) childManager.findFragmentByTag(TakePutBackFragment.class.getName());
        if (childWorker == null) {
            childWorker = newInstance(take, allowCancel, patientId, dat);

            FragmentTransaction transaction = childManager.beginTransaction();

            // Added by tag with no container, which fits a fragment whose onCreateView returns
            // null.
            transaction.add(childWorker, TakePutBackFragment.class.getName());
            transaction.commit();
        }
    }

    public static <F extends Fragment & Host> void remove(F fragment) {
        FragmentManager childManager = fragment.getChildFragmentManager();
        remove(childManager);
    }

    private static void remove(FragmentManager childManager) {
        // Does nothing when no worker with the tag is present.
        TakePutBackFragment child = (TakePutBackFragment) childManager.findFragmentByTag(TakePutBackFragment.class.getName());
        if (child != null) {
            FragmentTransaction transaction = childManager.beginTransaction();

            transaction.remove(child);
            transaction.commit();
        }
    }


    /**
     * onTakeResult and onDeferred report the outcome, and only one of them is called once per
     * worker. setResponsibility can run on each response. getWorkflowActivity is read into every
     * request.
     */
    public interface Host {
        void onTakeResult(boolean result);

        void onDeferred();

        void setResponsibility(LabProperties.Responsibility responsibility);

        WorkflowActivity getWorkflowActivity();
    }

    private Host host;
    /**
     * Null until a response names a current responsible user. It is then sent in the next request,
     * which is how an override from the conflict dialog carries that user.
     */
    private String respUser;
    /**
     * Non-null only while the conflict dialog is shown. detachWorkerFragment uses it to decide
     * whether teardown must report an outcome.
     */
    private AlertDialog dialog;
    private boolean allowCancel;
    private boolean take;
    /**
     * Set by the first notifyDone or onDeferred, so the host hears at most one outcome from this
     * instance, whichever path comes first.
     */
    private boolean actionStarted;
    private String patientId;
    private String patientDat;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that implements Host wins over a parent fragment that does. With neither,
        // attaching fails with IllegalStateException.
        if (activity instanceof Host) {
            host = (Host) activity;
        } else if (getParentFragment() instanceof Host) {
            host = (Host) getParentFragment();
        } else
            throw new IllegalStateException("The host of " + TakePutBackFragment.class.getName()
                    + " must implement " + Host.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the flags stay false and the patient values stay null.
        if (getArguments() != null) {
            take = getArguments().getBoolean(TAKE_ARGS_KEY);
            allowCancel = getArguments().getBoolean(ALLOW_CANCEL_ARGS_KEY);
            patientId = getArguments().getString(PATIENT_ID_ARGS_KEY);
            patientDat = getArguments().getString(PATIENT_DAT_ARGS_KEY);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment does not keep its host alive.
        host = null;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        // DeepLink navigation is cancelled with a toast while this worker is attached; every other
        // navigation type goes to the base class.
        switch (event.getEntry().getKind()) {
            case DeepLink:{
                event.cancel(getActivity());
                Toast.makeText(getActivity().getBaseContext(), AppStrings.navigation_blocked_message, Toast.LENGTH_LONG).show();
                return true;
            }
            default: {
                return super.onNavigationChangeRequested(event);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause removes the worker. If the conflict dialog was open, the host is told the
        // action was deferred or failed.
        detachWorkerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a fresh request, so the service starts when the newly added worker
        // first resumes.
        sendTakePutBackRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment doesn't need a UI
        return null;
    }

    private static TakePutBackFragment newInstance(boolean take, boolean allowCancel, String patientId, String dat) {
        Bundle args = new Bundle();
        args.putBoolean(TAKE_ARGS_KEY, take);
        args.putBoolean(ALLOW_CANCEL_ARGS_KEY, allowCancel);
        args.putString(PATIENT_ID_ARGS_KEY, patientId);
        args.putString(PATIENT_DAT_ARGS_KEY, dat);

        TakePutBackFragment fragment = new TakePutBackFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void sendTakePutBackRequest() {
        // A new command is built on every call, including the resend after an override.
        Command<TakePutBack.Request, TakePutBack.Response> command =
                new LegacyServerCommand<>();

        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.TakePutBack");
        command.setRequestClass(TakePutBack.Request.class);
        command.setResponseClass(TakePutBack.Response.class);

        TakePutBack.Request request = command.getRequest();
        request.setPatientID(patientId);
        request.setPatientDAT(patientDat);
        // The device ID comes from LabHelper, which prefers DeviceIdProvider and falls back to the
        // Android ID.
        request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        request.setTake(this.take);
        // respUser is null on the first request and holds the conflicting user after a conflict
        // response.
        request.setRespUser(this.respUser);
        // Reads the host, so this must run between onAttach and onDetach.
        request.setWorkflowActivity(this.host.getWorkflowActivity());

        ServiceRequestTracker.forCommand(command).tag("LabTakePutBackRequest");
        // The callback receives this fragment as an argument instead of holding a reference to it.
        command.beginExecute(this, new TakePutBackCallback());
    }

    private void setResponsibility(LabProperties.Responsibility responsibility) {
        this.host.setResponsibility(responsibility);
    }

    private void notifyDone(boolean result) {
        // notifyDone and onDeferred share actionStarted. After either has run, later calls from
        // dialog buttons, dismiss listeners or teardown are ignored.
        if (!actionStarted) {
            actionStarted = true;
            this.host.onTakeResult(result);
        }
    }

    private void onDeferred() {
        if (!actionStarted) {
            actionStarted = true;
            this.host.onDeferred();
        }
    }

    /**
     * Static, so it holds no fragment reference; didFinish gets the fragment as its first
     * argument. A command error reports failure without showing any message.
     */
    private static class TakePutBackCallback extends
            ServiceCallback<TakePutBack.Request, TakePutBack.Response, TakePutBackFragment> {

        @Override
        public void didFinish(TakePutBackFragment fragment,
                              Command<TakePutBack.Request, TakePutBack.Response> command) {
            TakePutBackFragment workerFragment = fragment;

            if (!command.hasError()) {
                workerFragment.handleResponse(command.getRequest(), command.getResponse());
            } else {
                workerFragment.notifyDone(false);
            }
        }
    }

    private void handleResponse(TakePutBack.Request request, TakePutBack.Response response) {
        // Stored before the success check so that an override resend uses it. A non-blank user
        // means someone else holds responsibility, and the host hears TakenByOther before any
        // outcome.
        this.respUser = response.getCurrentRespUser();

        boolean anotherUserHasResponsibility = !TextHelper.isEmptyOrBlank(this.respUser, false);

        if (anotherUserHasResponsibility) {
            // There's another user who has responsibility for this test; let the host know.
            setResponsibility(LabProperties.Responsibility.TakenByOther);
        }

        // On success with no other user, responsibility follows the take flag echoed in the
        // request: take=true gives TakenByMe, take=false gives NotTaken, and then the host gets
        // true. On success with another user, the conflict dialog shows the server messages
        // instead. On failure, the response message is shown and false is reported only when that
        // dialog is dismissed. If the response has neither messages nor an error, no dialog
        // appears and no outcome is reported.
        if (response.isSuccess()) {
            if (anotherUserHasResponsibility) {
                showConflictDialog(response.getMessages());
            } else {
                applyTakeResult(request.isTake());
                notifyDone(true);
            }
        } else {
            LabDialogs.showMessageWithDismiss(response, getString(AppStrings.take_put_back_title),
                    getContext(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (host != null) {
                                notifyDone(false);
                            }
                        }
                    });
        }
    }

    private void applyTakeResult(boolean request) {
        if (request) {
            setResponsibility(LabProperties.Responsibility.TakenByMe);
        } else {
            setResponsibility(LabProperties.Responsibility.NotTaken);
        }
    }


    private void showConflictDialog(String alertMessage) {
        // the current responsible user is indicated by respUser, this dialog requests the user whether they
        // would like to override that responsibility.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        // Not cancelable, so touching outside does not close it; the back key is handled by the
        // key listener below instead.
        builder.setCancelable(false);
        builder.setTitle(AppStrings.take_put_back_title);
        builder.setMessage(alertMessage);
        // Override resends the request, which now carries respUser. No outcome is reported yet, so
        // the next response decides it.
        builder.setPositiveButton(AppStrings.override_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTakePutBackRequest();
            }
        });
        // Decline reports true to the host, and responsibility stays TakenByOther as set by
        // handleResponse.
        builder.setNegativeButton(AppStrings.decline_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDone(true);
            }
        });
        // A defer button exists only when the caller allowed cancel.
        if (allowCancel) {
            builder.setNeutralButton(AppStrings.defer_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDeferred();
                }
            });
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared so a later detachWorkerFragment does not report an outcome for a dialog
                // that is already gone.
                TakePutBackFragment.this.dialog = null;
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed; the key-down returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Back released: tear down the worker and its dialog.
                    detachWorkerFragment();

                    return true;
                }

                return false;
            }
        });
        dialog.show();
    }

    /**
     * Dismisses this dialog, remove this fragment from it's parent fragment manager, notifies the host
     * that the action was cancelled.
     */
    private void detachWorkerFragment() {
        // The outcome is reported before dismiss, while dialog is still non-null; dismiss then
        // fires the listener that clears the field. With no dialog open, nothing is reported.
        if (dialog != null) {
            if (allowCancel) {
                onDeferred();
            } else {
                notifyDone(false);
            }

            dialog.dismiss();
        }

        // Runs on the manager that holds this fragment, which for a worker added through show is
        // the host fragment's child manager.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.detach(this);
        transaction.commit();

    }
}
