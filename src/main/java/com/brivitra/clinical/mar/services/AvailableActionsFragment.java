/*
 * Fetches the admin actions available for an order from the Epic.Mobile.MAR.LoadAvailableActions
 * service and passes them to the parent fragment. createArguments packs admin, patient and setting
 * values into a Bundle; onResume reads them back into a request and starts the call, and onPause
 * cancels it. The reply arrives in onActionsLoaded, which may prepend the original action before
 * handing the list, or an error, to the parent's ActionsListener.
 */
package com.brivitra.clinical.mar.services;

import android.os.Bundle;

import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminOutsideTimeLimit;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.Date;

public class AvailableActionsFragment extends BaseFragment {

    /**
     * The in-flight call, kept so onPause can cancel it; null after a pause.
     */
    private Command<LoadAvailableActions$Request, LoadAvailableActions$Response> actionsCall;

    /**
     * Does nothing when the fragment has no arguments. Every key read here must match one written
     * by createArguments; a missing string key reads as null, a missing boolean as false and a
     * missing int as 0.
     */
    private void loadAvailableActions() {
        if (getArguments() != null) {
            LoadAvailableActions$Request request = new LoadAvailableActions$Request();
            request.setOrdId(getArguments().getString("ORD_ID"));
            request.setEptId(getArguments().getString("EPT_ID"));
            request.setEptDat(getArguments().getString("EPT_DAT"));
            request.setAdminPxType(getArguments().getString("ADMIN_PX_TYPE"));
            request.setFreqType(getArguments().getString("FREQ_TYPE"));
            request.setIsPRN(getArguments().getBoolean("IS_PRN"));
            request.setIsSubsequentBag(getArguments().getBoolean("IS_SUBSEQUENT_BAG"));
            request.setIsAllInfusions(getArguments().getBoolean("IS_ALL_INFUSIONS"));
            request.setIsOutsideAdminWindow(getArguments().getBoolean("IS_OUTSIDE_ADMIN_WINDOW"));
            request.setOldAction(getArguments().getString("OLD_ACTION"));
            request.setDueAction(getArguments().getString("DUE_ACTION"));
            request.setInstantTaken((Date)getArguments().getSerializable("INSTANT_TAKEN"));
            request.setAppContext(getArguments().getInt("APP_CONTEXT"));
            request.setLine(getArguments().getString("LINE"));
            actionsCall = new Command<LoadAvailableActions$Request, LoadAvailableActions$Response>(getEpicConnection(), "Epic.Mobile.MAR.LoadAvailableActions", request, LoadAvailableActions$Response.class);
            actionsCall.addOption(ConnectionOption.SuppressConnectionErrors);
            // The callback receives this fragment as control and routes the finished command to
            // onActionsLoaded.
            actionsCall.beginExecute(this, new ServiceCallback<LoadAvailableActions$Request, LoadAvailableActions$Response, AvailableActionsFragment>() {
                @Override
                public void didFinish(AvailableActionsFragment control, Command<LoadAvailableActions$Request, LoadAvailableActions$Response> command) {
                    control.onActionsLoaded(command);
                }
            });
        }
    }

    public static Bundle createArguments(Admin admin, Patient patient, PatientSettings settings, RoverSessionType roverSessionType) {
        Bundle args = new Bundle();

        args.putString("ORD_ID", admin.getOrderID());
        args.putString("EPT_ID", patient.getID());
        args.putString("EPT_DAT", patient.getDAT());
        // Blood medications send "1"; all others send an empty string.
        args.putString("ADMIN_PX_TYPE", admin.getMedication().isBlood() ? "1" : "");
        args.putString("FREQ_TYPE", admin.getMedication().getFrequencyType());
        args.putBoolean("IS_PRN", admin.getMedication().isPrn());
        args.putBoolean("IS_SUBSEQUENT_BAG", admin.getIsSubsequentChild());
        args.putBoolean("IS_ALL_INFUSIONS", admin.getMedication().isIVFluids());
        // True only for the InFuture result; any other result of the time-limit check sends false.
        args.putBoolean("IS_OUTSIDE_ADMIN_WINDOW", admin.isOutsideTimeLimits(settings.getLowerTimeLimitSeconds(), settings.getUpperTimeLimitSeconds()) == AdminOutsideTimeLimit.InFuture);
        // Null actions are stored as null strings rather than skipped.
        args.putString("OLD_ACTION", admin.getAction() != null ? admin.getAction().getValue() : null);
        args.putString("DUE_ACTION", admin.getDueAction() != null ? admin.getDueAction().getValue() : null);
        args.putSerializable("INSTANT_TAKEN", admin.getInstantAdministered());
        // Blood and Feedings sessions send 1; every other session type sends 0.
        args.putInt("APP_CONTEXT", roverSessionType == RoverSessionType.Blood || roverSessionType == RoverSessionType.Feedings ? 1 : 0);
        args.putString("LINE", admin.getLine());

        // These two entries are not sent to the service; onActionsLoaded uses them to adjust the
        // reply.
        args.putBoolean("IS_EDITING_AUTO_HELD", admin.isEditingAutomaticallyHeld());

        args.putSerializable("ORIGINAL_ADMIN_ACTION", admin.getOriginalAdmin() != null ? admin.getOriginalAdmin().getAction() : null);
        return args;
    }

    /**
     * The parent fragment must implement ActionsListener, or the cast throws ClassCastException.
     */
    private ActionsListener getListener() {
        return (ActionsListener)getParentFragment();
    }

    private void onActionsLoaded(Command<LoadAvailableActions$Request, LoadAvailableActions$Response> command) {
        if (command.hasError())
            getListener().showAvailableActionsError(command.getError().getErrorMessage());
        else {
            boolean isEditingAutoHeld = getArguments().getBoolean("IS_EDITING_AUTO_HELD");

            Action originalAction = (Action)getArguments().getSerializable("ORIGINAL_ADMIN_ACTION");

            // When editing an automatically held admin, the original action is put first if the
            // service left it out: a reply of A, B with original action C becomes C, A, B. This
            // edits the response's own list in place.
            if (isEditingAutoHeld && originalAction != null) {
                if (!command.getResponse().getAvailableActions().contains(originalAction.getValue())) {
                    command.getResponse().getAvailableActions().add(0, originalAction.getValue());
                }
            }

            getListener().showAvailableActions(command.getResponse());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the call after cancelling; since onResume calls loadAvailableActions again, every
        // resume sends a new request.
        Command.cancel(actionsCall);
        actionsCall = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadAvailableActions();
    }

    /**
     * Implemented by the parent fragment; receives either the loaded actions or the error message
     * text.
     */
    public interface ActionsListener {
        public void showAvailableActions(LoadAvailableActions$Response response);
        public void showAvailableActionsError(String message);
    }
}
