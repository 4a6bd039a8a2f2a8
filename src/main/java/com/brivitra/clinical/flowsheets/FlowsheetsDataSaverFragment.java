/*
 * An abstract headless worker that drives the save of one or more flowsheet columns through the
 * states in SaveRequestState, talking to a parent fragment that must implement DataSaverListener.
 * onStart calls maybeSendRequest, which asks canSendRequest. If allowed, sendRequest notifies
 * onSaveRequested and calls the subclass's startSave. The subclass reports back through
 * onResponseReceived or onCommunicationError. A response is only processed while resumed;
 * otherwise onResume replays it. handleSaveResponse decides whether deliverResult runs at once, or
 * whether the parent later calls deliverResult, retrySave or cancelSave. status and response are
 * written to the saved state, so a recreated fragment resumes where it stopped instead of sending
 * again.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.BaseAppFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is designed to save edited data for one or more columns in a flowsheet, either
 * by submitting a request or delivering a response through a callback method. A FlowsheetsDataSaverFragment must
 * be added to a parent fragment. The parent fragment must implement the interface DataSaverListener.
 *
 */
public abstract class FlowsheetsDataSaverFragment extends BaseAppFragment {

    private static final String ARGS_KEY_STATUS = "DATA_SAVER_STATUS";
    /**
     * Holds the list of column timestamps, despite the constant's name.
     */
    private static final String ARGS_KEY_COLUMN_IDS = "DATA_SAVER_COLUMN_TIMES";
    private static final String ARGS_KEY_SAVE_ACTION = "DATA_SAVER_SAVE_ACTION";
    private static final String ARGS_KEY_CALLBACK = "DATA_SAVER_CALLBACK";
    private static final String KEY_RESPONSE = "DATA_SAVER_RESPONSE";

    /**
     * Read from the arguments in every onCreate, and passed both to startSave and to onSaveError.
     */
    private ArrayList<String> columnTimes;

    private FlowsheetsEntity.SaveAction saveAction;
    /**
     * The listener to be notified of this Worker Fragment's progress
     */
    private DataSaverListener listener;
    /**
     * May be null when createArgs was given no callback. cancelSave and deliverResult check for
     * null before using it.
     */
    private SaveResultCallback<Fragment> callback;

    /**
     * The current state of this worker Fragment
     */
    private SaveRequestState status = SaveRequestState.RequestChecksNotStarted;
    /**
     * The response of the save request
     */
    private SaveFlowsheetEntity response;

    /**
     * Helper class used to define the different states that the worker fragment can be in.
     */
    public enum SaveRequestState {
        /**
         * A check has not been started yet to see if it is okay to start
         */
        RequestChecksNotStarted,
        /**
         * The check has passed to allow the request to be sent
         */
        RequestNotSent,
        /**
         * We are in the process of waiting for the request to complete
         */
        RequestSent,
        /**
         * A response has been received and the save actions are being performed
         */
        ResponseReceived,
        /**
         * The result of the response has been passed via a callback to the parent fragment
         */
        CallbackHandled,
        /**
         * The user canceled the save action at some point
         */
        SavingCanceled
    }

    public interface DataSaverListener {

        /**
         * Called from maybeSendRequest after status has moved to RequestNotSent. Returning false
         * leaves the worker there until sendRequest is called.
         */
        public boolean canSendRequest(FlowsheetsDataSaverFragment worker);

        /**
         * Receives the session's entity just before startSave runs.
         */
        public void onSaveRequested(FlowsheetsDataSaverFragment worker, FlowsheetsEntity entity);

        /**
         * Returning true makes onResponseReceived call deliverResult immediately. Returning false
         * leaves the worker in ResponseReceived until the parent calls deliverResult, retrySave or
         * cancelSave.
         */
        public boolean handleSaveResponse(FlowsheetsDataSaverFragment worker, SaveFlowsheetEntity response, boolean unexpectedResponse);

        /**
         * Called by deliverResult with asyncComplete false on every delivery, successful or not.
         * It is also called by cancelSave with asyncComplete true when a response was already
         * received.
         */
        public void onSaveError(FlowsheetsDataSaverFragment worker, List<String> columnTimes, boolean unexpectedResponse, boolean asyncComplete);

        /**
         * Called by cancelSave only when no response had been processed yet.
         */
        public void onSaveCanceled(FlowsheetsDataSaverFragment worker);

        /**
         * Supplies the session whose entity sendRequest passes on and SaveFlowsheetWorkerFragment
         * saves.
         */
        public FlowsheetsSession getFsSession();

    }

    /**
     * Returns the args bundle that can be used to start this task later.
     *
     * @param columnTimes A List of values comprising the timestamps of the columns that are being saved.
     * @param action      The save action to use for the save request.
     * @param callback    A reference to the callback to be notified of this worker's success or failure.
     * @return A Bundle object containing these arguments.
     */
    public static <T extends Fragment> Bundle createArgs(List<String> columnTimes, FlowsheetsEntity.SaveAction action, SaveResultCallback<T> callback) {
        Bundle args = new Bundle();

        // The list is copied into an ArrayList because the bundle stores ArrayLists, and so that
        // later changes to the caller's list do not reach the arguments.
        ArrayList<String> kc = new ArrayList<String>(columnTimes);
        args.putStringArrayList(ARGS_KEY_COLUMN_IDS, kc);
        // Stored as a string; onCreate turns it back with valueOf, so toString must yield the
        // constant's name.
        args.putString(ARGS_KEY_SAVE_ACTION, action.toString());
        // The callback is serialized with the arguments. An anonymous subclass should therefore be
        // created in a static context, as FlowsheetFileTemplateFragment.createSaveCallback does,
        // so it holds no fragment.
        args.putSerializable(ARGS_KEY_CALLBACK, callback);

        return args;
    }

    /**
     * Removes the instance of this class from its parent fragment and sets the references to its listener and callback to null.
     */
    private void removeSelf() {
        // Cleared before removal, so getListener returns null from this point.
        listener = null;
        callback = null;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.detach(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Sends the save request only if this worker has not already sent a request. Otherwise, the status is unchanged.
     */
    private void maybeSendRequest() {
        // Only the first call does anything. The status moves to RequestNotSent before the
        // listener is asked, so a second onStart neither asks again nor sends twice.
        if (status == SaveRequestState.RequestChecksNotStarted) {
            status = SaveRequestState.RequestNotSent;
            if (getListener().canSendRequest(this)) {
                sendRequest();
            }
        }
    }

    /**
     * Starts the save request for the given columns.
     */
    protected abstract void startSave(List<String> columnTimes, FlowsheetsEntity.SaveAction saveAction);

    /**
     * Cancels the save and notifies the listener and the callback, unless saving was already canceled or handled.
     */
    public void cancelSave() {
        // SavingCanceled and CallbackHandled are final states, so a second cancel, or a cancel
        // after delivery, does nothing.
        if (!(status == SaveRequestState.SavingCanceled || status == SaveRequestState.CallbackHandled)) {
            switch (status) {
                case RequestChecksNotStarted:
                case RequestNotSent:
                case RequestSent:
                    // Before any response was processed, the listener only learns the save was
                    // canceled.
                    status = SaveRequestState.SavingCanceled;
                    getListener().onSaveCanceled(this);
                    break;
                case ResponseReceived:
                    // A response was already received, so the listener gets the same error report
                    // as in deliverResult, but with asyncComplete true.
                    status = SaveRequestState.SavingCanceled;
                    getListener().onSaveError(this, columnTimes, response.communicationErrorDidOccur, true);
                    break;
                default:
                    return;
            }
            // The callback is told of the cancel in both branches, with the parent fragment as its
            // argument.
            if (callback != null) {
                callback.onCanceled(getParentFragment());
            }
            removeSelf();
        }
    }

    /**
     * Delivers a result to the parent callback object and cleans up other references as necessary
     */
    public final void deliverResult() {
        // Only acts in ResponseReceived. Setting CallbackHandled first makes any repeated call do
        // nothing.
        if (status == SaveRequestState.ResponseReceived) {
            status = SaveRequestState.CallbackHandled;
            getListener().onSaveError(this, columnTimes, response.communicationErrorDidOccur, false);
            if (callback != null) {
                callback.onSaved(getParentFragment(), response, response.communicationErrorDidOccur);
            }
            removeSelf();
        }
    }

    public final void sendRequest() {
        // The status changes before startSave runs, so a response reported synchronously from
        // startSave already finds RequestSent in onResponseReceived.
        if (status == SaveRequestState.RequestNotSent) {
            status = SaveRequestState.RequestSent;
            getListener().onSaveRequested(this, getSession().getEntity());
            startSave(columnTimes, saveAction);
        }
    }

    /**
     * Returns the list of column timestamps that are being saved.
     *
     * @return The list of column timestamps
     */
    public final List<String> getColumnTimes() {
        return columnTimes;
    }

    /**
     * Returns the listener for this worker fragment.
     *
     * @return The listener for this worker fragment
     */
    public final DataSaverListener getListener() {
        // Null before onAttach, after onDetach and after removeSelf.
        return listener;
    }

    /**
     * Returns the response created from the saving API call or null if no response has been received.
     *
     * @return The response from the save, or null if one is not available.
     */
    public final SaveFlowsheetEntity getResponse() {
        return response;
    }

    /**
     * Returns the save action that will be used for saving the column(s).
     *
     * @return The save action to use
     */
    public final FlowsheetsEntity.SaveAction getSaveAction() {
        return saveAction;
    }

    /**
     * Saves the result from the response of a save call and fires off other necessary actions based on the response.
     *
     * @param response      The result of the submitted request
     */
    protected final void onResponseReceived(SaveFlowsheetEntity response) {
        // The response is stored even when it is not processed now, so onResume can replay it and
        // onSaveInstanceState can keep it.
        this.response = response;
        if (status == SaveRequestState.RequestSent) {
            // Only deliver the result if this fragment is in the RequestSent status and is resumed.
            if (isResumed()) {
                status = SaveRequestState.ResponseReceived;
                // Example: a response with communicationErrorDidOccur false, where the listener
                // returns true, goes straight to deliverResult and ends in CallbackHandled.
                if (getListener().handleSaveResponse(this, response, response.communicationErrorDidOccur)) {
                    deliverResult();
                }
            }
        }
    }

    protected final void onCommunicationError() {
        // A synthetic response carrying only the communication-error flag, sent down the same path
        // as a real one.
        SaveFlowsheetEntity response = new SaveFlowsheetEntity();
        response.communicationErrorDidOccur = true;
        onResponseReceived(response);
    }

    /**
     * Resets the status and sends the save request again. This method is used when an unexpected response is
     * received and the user wants to try the save action again.
     */
    public void retrySave() {
        // The status is reset from any state, so maybeSendRequest runs the whole check-and-send
        // sequence again.
        status = SaveRequestState.RequestChecksNotStarted;
        response = null;
        maybeSendRequest();
    }

    /**
     * Returns the flowsheets session of the listener.
     *
     * @return The session holding the entity to save.
     */
    public final FlowsheetsSession getSession() {
        // Needs an attached listener; it fails after onDetach or removeSelf.
        return getListener().getFsSession();
    }

    /** The screen of the patient and encounter the flowsheet is filed for. */
    protected final android.app.Activity getPatientContext() {
        return getActivity();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        // A parent that is missing or lacks the listener interface is rejected at attach time, not
        // at the first callback.
        if (!(parent instanceof DataSaverListener)) {
            throw new IllegalStateException("Parent fragments of FlowsheetsDataSaverWorkerFragment must implement the Listener interface");
        }
        listener = (DataSaverListener) parent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        columnTimes = args.getStringArrayList(ARGS_KEY_COLUMN_IDS);
        String actionString = args.getString(ARGS_KEY_SAVE_ACTION);
        saveAction = FlowsheetsEntity.SaveAction.valueOf(actionString);
        callback = (SaveResultCallback<Fragment>) args.getSerializable(ARGS_KEY_CALLBACK);

        // On recreation the restored status is no longer RequestChecksNotStarted. The onStart call
        // to maybeSendRequest then does nothing, and the request is not sent again.
        if (savedInstanceState != null) {
            // Reverses the toString written in onSaveInstanceState.
            status = SaveRequestState.valueOf(savedInstanceState.getString(ARGS_KEY_STATUS));
            response = (SaveFlowsheetEntity) savedInstanceState.getSerializable(KEY_RESPONSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created; the fragment has no UI.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the response has already been received, then we want to ensure that we deliver a result to our callback
        // immediately while the fragment is in the resumed state.
        if (status == SaveRequestState.RequestSent && response != null) {
            // The stored response is reprocessed now that isResumed is true, moving the worker on
            // to ResponseReceived.
            onResponseReceived(response);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_KEY_STATUS, status.toString());
        // Saving the response lets a response that arrived while paused survive recreation and be
        // delivered in onResume.
        outState.putSerializable(KEY_RESPONSE, response);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the save on the first start of a new worker, as traced in maybeSendRequest.
        maybeSendRequest();
    }
}
