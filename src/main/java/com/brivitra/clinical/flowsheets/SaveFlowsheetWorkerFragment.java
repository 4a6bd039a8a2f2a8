/*
 * The concrete saver for FlowsheetsDataSaverFragment. startSave puts the session's entity into the
 * parent's flowsheets client, builds a SaveFlowsheetIdentifier from the session's
 * FlowsheetsIdentifier and obtains and purges a client for it. It then records an audit event and
 * listens for the result. updated forwards the first real response to onResponseReceived while a
 * save is in progress. identifier and saveInProgress go into the saved state, so a recreated
 * fragment can get the same client back and still accept the pending response.
 */
package com.brivitra.clinical.flowsheets;

import android.os.Bundle;

import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetIdentifier;
import com.brivitra.haiku.resources.flowsheets.facade.SaveFlowsheetFacade;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.util.List;

/**
 * This Fragment subclass provides the additional logic needed to save a flowsheet.
 * @see FlowsheetsDataSaverFragment for more information
 *
 */
public class SaveFlowsheetWorkerFragment extends FlowsheetsDataSaverFragment implements ResourceClientDelegate<SaveFlowsheetEntity> {

    /**
     * The parent fragment must implement this; startSave casts the parent to it and fails
     * otherwise.
     */
    public interface FlowsheetEntityClientProvider {

        public ResourceClient<FlowsheetsEntity> getFlowsheetsClient();

    }

    private static final String KEY_FLOWSHEET_CLIENT_IDENTIFIER = "FLOWSHEET_ID_KEY";
    private static final String KEY_SAVE_IN_PROGRESS = "SAVE_IN_PROGRESS";

    /**
     * The identifier for the flowsheets resource that this worker uses to send save requests.
     */
    private SaveFlowsheetIdentifier identifier;

    /**
     * The resource client that is used to send the request.
     */
    private ResourceClient<SaveFlowsheetEntity> resourceClient;

    /**
     * True only from startSave until the first real response arrives. Updates outside that window,
     * including ones from before the save, are ignored.
     */
    private boolean saveInProgress = false;

    /**
     * Passes the response of a save in progress on to be handled, ignoring the placeholder entity.
     *
     * @param response      The result of the submitted request
     * @param status        The status of the resource
     */
    @Override
    public void updated(SaveFlowsheetEntity response, ResourceStatus status) {
        // The placeholder entity is rejected by reference, so only a real response ends the save.
        if (saveInProgress && response != null && response != SaveFlowsheetFacade.PLACEHOLDER) {
            // Cleared before forwarding, so later updates for the same identifier are not
            // delivered twice.
            saveInProgress = false;
            onResponseReceived(response);
        }
    }

    /**
     * Creates the save request identifier, starts the request and audits the edit.
     */
    @Override
    protected void startSave(List<String> columnTimes, FlowsheetsEntity.SaveAction saveAction) {
        FlowsheetsIdentifier ident = getSession().getResourceIdentifier();
        FlowsheetsEntity entity = getSession().getEntity();

        // Puts the entity being saved into the flowsheets client of the parent fragment.
        ResourceClient<FlowsheetsEntity> flowsheetsServerClient = ((FlowsheetEntityClientProvider) getParentFragment()).getFlowsheetsClient();
        flowsheetsServerClient.put(entity);

        identifier = new SaveFlowsheetIdentifier(ident.copy());
        resourceClient = ((HaikuApplication) getActivity().getApplication()).getClientFor(identifier);
        // Purged before the delegate is set, so updated does not receive data left from an earlier
        // save.
        resourceClient.purge();

        // Set before the delegate is attached, so an update delivered as soon as the delegate is
        // set passes the guard in updated.
        saveInProgress = true;

        ((HaikuApplication) getActivity().getApplication()).auditEvent(AuditEventType.FlowsheetsEdit, ((PatientContext) getActivity()).getPatient().getID(), ((PatientContext) getActivity()).getEncounter().getDAT(), new String[]{ident.fltId});

        // When not resumed, onResume attaches the delegate instead, because the client has no
        // delegate yet.
        if (isResumed()) {
            resourceClient.setDelegate(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            identifier = (SaveFlowsheetIdentifier) savedInstanceState.getSerializable(KEY_FLOWSHEET_CLIENT_IDENTIFIER);
            saveInProgress = savedInstanceState.getBoolean(KEY_SAVE_IN_PROGRESS);

            // identifier stays null when no save was started before recreation. resourceClient
            // then stays null, which onPause and onResume check for.
            if (identifier != null) {
                resourceClient = ((HaikuApplication) getActivity().getApplication()).getClientFor(identifier);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until startSave or a restore in onCreate provides a client.
        if (resourceClient != null) {
            resourceClient.setDelegate(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the resource client is not null and has no delegate, we want to set the delegate to this. The delegate
        // is also set in startSave when the fragment is resumed.
        if (resourceClient != null && resourceClient.getDelegate() == null) {
            resourceClient.setDelegate(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are needed together: the identifier to get the client back, and the flag so
        // updated still accepts the response.
        outState.putSerializable(KEY_FLOWSHEET_CLIENT_IDENTIFIER, identifier);
        outState.putBoolean(KEY_SAVE_IN_PROGRESS, saveInProgress);
    }

}
