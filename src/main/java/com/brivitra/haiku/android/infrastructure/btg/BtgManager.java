/*
 * Break-the-glass for a screen that opens a patient's record. check adds a headless worker to the
 * host's child fragments, which asks the server whether the user may open the record for the
 * action (CheckBreakTheGlass). Appropriate or Unsupported opens it at once (onBtgOverride);
 * Inappropriate shows the server's refusal and then declines; Required asks the user for a reason
 * and comment first, and only when the user confirms and the server grants the request
 * (BreakTheGlass) is the record opened. A refused request declines, the user's cancel cancels, a
 * failed command reports its error. The host then calls release, which removes the worker; a
 * command runner that hears only a grant (callbacks.BtgCallback) has it removed for it otherwise.
 * Hosts hear the outcome through whichever callback they implement (BtgDialogs.BtgCallback,
 * BtgAccessListener, BtgListener for an activity, BtgControllerDelegate,
 * BreakTheGlassController.Listener); BtgController and BreakTheGlassLauncher start it too.
 */
package com.brivitra.haiku.android.infrastructure.btg;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.controller.BtgControllerDelegate;
import com.brivitra.haiku.android.infrastructure.btg.callbacks.BtgCallback;
import com.brivitra.haiku.android.infrastructure.btg.listener.BtgAccessListener;
import com.brivitra.haiku.android.infrastructure.btg.listener.BtgListener;
import com.brivitra.haiku.android.infrastructure.command.BreakTheGlass;
import com.brivitra.haiku.android.infrastructure.command.CheckBreakTheGlass;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public final class BtgManager {
    static final String TAG = "BtgManager.BtgFragment";
    private static final String ARG_PATIENT_ID = "BtgManager.patientId";
    private static final String ARG_ENCOUNTER_DAT = "BtgManager.encounterDAT";
    private static final String ARG_SOURCE = "BtgManager.source";
    private static final String ARG_ACTION = "BtgManager.action";

    private BtgManager() {
    }

    /** Starts the check of the patient's record (encounterDAT may be null for the whole chart); one at a time per host. */
    public static <F extends Fragment & BtgDialogs.BtgCallback> void check(F host, Patient patient, String encounterDAT,
                                                                          OpenPatientSource source, BtgAction action) {
        start(host.getChildFragmentManager(), patient.getID(), encounterDAT, source, action);
    }

    /** check for a host that is a BtgAccessListener. */
    public static <F extends Fragment & BtgAccessListener> void requestAccess(F host, Patient patient, String encounterDAT,
                                                                             OpenPatientSource source, BtgAction action) {
        start(host.getChildFragmentManager(), patient.getID(), encounterDAT, source, action);
    }

    /** check for a command runner that is a callbacks.BtgCallback. */
    public static void checkAccess(Fragment host, Patient patient, String encounterDAT,
                                   OpenPatientSource source, BtgAction action) {
        start(host.getChildFragmentManager(), patient.getID(), encounterDAT, source, action);
    }

    /** check for an activity that is a BtgListener, by patient ID. */
    public static <A extends FragmentActivity & BtgListener> void openChart(A host, String patientId, String encounterDAT,
                                                                           OpenPatientSource source, BtgAction action) {
        start(host.getSupportFragmentManager(), patientId, encounterDAT, source, action);
    }

    static void start(FragmentManager manager, String patientId, String encounterDAT, OpenPatientSource source, BtgAction action) {
        if (manager.findFragmentByTag(TAG) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_PATIENT_ID, patientId);
        args.putString(ARG_ENCOUNTER_DAT, encounterDAT);
        args.putString(ARG_SOURCE, source != null ? source.name() : OpenPatientSource.Unspecified.name());
        args.putString(ARG_ACTION, action.name());
        BtgFragment worker = new BtgFragment();
        worker.setArguments(args);
        manager.beginTransaction().add(worker, TAG).commit();
    }

    /** Removes the host's worker (and its dialogs) once the host has its outcome. */
    public static void release(Fragment host) {
        remove(host.getChildFragmentManager());
    }

    public static void unregister(Fragment host) {
        remove(host.getChildFragmentManager());
    }

    public static void endSession(FragmentActivity host) {
        remove(host.getSupportFragmentManager());
    }

    static void remove(FragmentManager manager) {
        Fragment worker = manager.findFragmentByTag(TAG);
        if (worker != null) {
            manager.beginTransaction().remove(worker).commitAllowingStateLoss();
        }
    }

    /** Told how a check ended, by whichever kind of host started it. */
    private enum Outcome {
        Granted, Declined, Cancelled, Failed
    }

    public static class BtgFragment extends BaseFragment<Object, Object> {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated worker keeps its dialog, which goes on from where the user was.
            if (savedInstanceState == null) {
                sendCheck();
            }
        }

        private String arg(String key) {
            return requireArguments().getString(key);
        }

        private void report(Outcome outcome, CommandError error) {
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            if (host instanceof BtgDialogs.BtgCallback) {
                BtgDialogs.BtgCallback callback = (BtgDialogs.BtgCallback) host;
                switch (outcome) {
                    case Granted: callback.onBtgOverride(); break;
                    case Declined: callback.onBtgDeclined(); break;
                    case Cancelled: callback.onBtgCancelled(); break;
                    default: callback.onBtgError(error);
                }
            } else if (host instanceof BtgAccessListener) {
                BtgAccessListener listener = (BtgAccessListener) host;
                switch (outcome) {
                    case Granted: listener.showReport(); break;
                    case Declined: listener.onBtgDismissed(); break;
                    case Cancelled: listener.onBtgCleared(); break;
                    default: listener.onBtgError(error);
                }
            } else if (host instanceof BtgListener) {
                BtgListener listener = (BtgListener) host;
                switch (outcome) {
                    case Granted: listener.onChartRefresh(); break;
                    case Declined: listener.onBtgDismiss(); break;
                    case Cancelled: listener.onBtgCancel(); break;
                    default: listener.onBtgError(error);
                }
            } else if (host instanceof BtgControllerDelegate) {
                BtgControllerDelegate delegate = (BtgControllerDelegate) host;
                switch (outcome) {
                    case Granted: delegate.onAccessGranted(); break;
                    case Declined: delegate.onAccessDenied(); break;
                    case Cancelled: delegate.onAccessCancelled(); break;
                    default: delegate.onAccessError(error);
                }
            } else if (host instanceof BtgCallback) {
                if (outcome == Outcome.Granted) {
                    ((BtgCallback) host).onBtgComplete();
                } else {
                    // This host hears only completion, so the worker removes itself for any other outcome.
                    remove(getParentFragmentManager());
                }
            } else if (host instanceof BreakTheGlassController.Listener) {
                BreakTheGlassController.Listener listener = (BreakTheGlassController.Listener) host;
                switch (outcome) {
                    case Granted: listener.onBreakTheGlassCompleted(); break;
                    case Declined: listener.onBreakTheGlassDismissed(); break;
                    case Cancelled: listener.onBreakTheGlassCancelled(); break;
                    default: listener.onBreakTheGlassFailed(error);
                }
            }
        }

        private void sendCheck() {
            CheckBreakTheGlass.Request request = new CheckBreakTheGlass.Request(arg(ARG_PATIENT_ID), arg(ARG_ENCOUNTER_DAT),
                    arg(ARG_ACTION), arg(ARG_SOURCE));
            new Command<CheckBreakTheGlass.Request, CheckBreakTheGlass.Response>(getEpicConnection(),
                    CheckBreakTheGlass.COMMAND_NAME, request, CheckBreakTheGlass.Response.class)
                    .beginExecute(this, new ServiceCallback<CheckBreakTheGlass.Request, CheckBreakTheGlass.Response, BtgFragment>() {
                        @Override
                        public void didFinish(BtgFragment worker, Command<CheckBreakTheGlass.Request, CheckBreakTheGlass.Response> command) {
                            worker.onChecked(command);
                        }
                    });
        }

        void onChecked(Command<CheckBreakTheGlass.Request, CheckBreakTheGlass.Response> command) {
            if (command.hasError()) {
                report(Outcome.Failed, command.getError());
                return;
            }
            CheckBreakTheGlass.Response response = command.getResponse();
            switch (response.getResult()) {
                case Appropriate:
                case Unsupported:
                    report(Outcome.Granted, null);
                    break;
                case Inappropriate:
                    BtgDialogs.showInappropriate(this, response.getMessage());
                    break;
                default:
                    BtgDialogs.showReasons(this, response.getMessage(), response.getReasons());
            }
        }

        void onReasonGiven(String reasonId, String comment) {
            BreakTheGlass.Request request = new BreakTheGlass.Request(arg(ARG_PATIENT_ID), arg(ARG_ENCOUNTER_DAT),
                    arg(ARG_ACTION), reasonId, comment);
            new Command<BreakTheGlass.Request, BreakTheGlass.Response>(getEpicConnection(),
                    BreakTheGlass.COMMAND_NAME, request, BreakTheGlass.Response.class)
                    .beginExecute(this, new ServiceCallback<BreakTheGlass.Request, BreakTheGlass.Response, BtgFragment>() {
                        @Override
                        public void didFinish(BtgFragment worker, Command<BreakTheGlass.Request, BreakTheGlass.Response> command) {
                            worker.onBroken(command);
                        }
                    });
        }

        void onBroken(Command<BreakTheGlass.Request, BreakTheGlass.Response> command) {
            if (command.hasError()) {
                report(Outcome.Failed, command.getError());
            } else if (command.getResponse().isGranted()) {
                report(Outcome.Granted, null);
            } else {
                BtgDialogs.showInappropriate(this, command.getResponse().getMessage());
            }
        }

        void onReasonCancelled() {
            report(Outcome.Cancelled, null);
        }

        void onRefusalSeen() {
            report(Outcome.Declined, null);
        }
    }
}
