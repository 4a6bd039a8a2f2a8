/*
 * Saves the user's choice locally. performSave writes the advisories to the blob store under the
 * data model's blob key and completes the action at once, with no server round trip and no saving
 * state.
 */
package com.brivitra.clinical.orders.alert;

import app.bpa.BpaBlobStore;

import com.brivitra.communication.Command;

import java.io.Serializable;

/**
 * BPA fragment that stores the advisories in the BPA blob store
 * instead of sending a log request to the server.
 */
public class ExternalSaveAlertFragment extends BaseAlertFragment
{
    @Override
    protected void performSave(ManualAction action)
    {
        // The key comes from the data model supplied in the fragment's arguments.
        String key = getDataModel().getBlobKey();

        BpaBlobStore.instance.storeBpas(getHaikuApplication().getSessionState(), key, advisories);

        completeAction(action);
    }

    @Override
    public Command<?, ? extends Serializable> buildLogRequest(ManualAction action)
    {
        // We are posting to the blob, no logging
        return null;
    }
}
