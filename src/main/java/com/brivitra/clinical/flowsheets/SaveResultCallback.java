package com.brivitra.clinical.flowsheets;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;

import java.io.Serializable;

/**
 * Callback class to be used with save requests. Parent fragments that want to handle the
 * result of a save request implement onSaved and may override onCanceled when starting a save request.
 *
 */
public abstract class SaveResultCallback<FragmentSubclass extends Fragment> implements Serializable {

    /**
     * Called when saving has completed.
     *
     * @param fragment           A reference to the parent fragment that called the save method.
     * @param patient            A reference to the SaveFlowsheetEntity object that contains the details about how the save
     *                           was completed.
     * @param unexpectedResponse A boolean value indicating whether or not a communication error occurred.
     */
    public abstract void onSaved(FragmentSubclass fragment, SaveFlowsheetEntity patient, boolean unexpectedResponse);

    /**
     * Called when saving has been canceled.
     *
     * @param fragment A reference to the parent fragment that called the save method.
     */
    public void onCanceled(FragmentSubclass fragment) {}
}
