/*
 * Runs an add-rows request as a worker fragment. The request travels as a serialized identifier in
 * the fragment's arguments. createArguments packs the patient, encounter, template and row lists
 * into that bundle, and getIdentifier reads it back for the base class. The outcome reaches the
 * host through AddRowsCallbacks: a loaded entity goes to onRowsAdded and an error goes to
 * onRowsAddError. Only the error path detaches the worker itself, so after a success the worker
 * stays until dismissExisting or other code removes it.
 */
package com.brivitra.clinical.flowsheets.addrows;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.haiku.resources.flowsheets.AddRowsEntity;
import com.brivitra.haiku.resources.flowsheets.AddRowsIdentifier;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

import java.util.List;

public class AddRowsWorkerFragment extends ResourceFragment<AddRowsIdentifier, AddRowsEntity, AddRowsWorkerFragment.AddRowsCallbacks>
{
    public static final String TAG = AddRowsWorkerFragment.class.getName();

    private static final String IDENTIFIER_KEY = TAG + "_IDENTIFIER";

    public static Bundle createArguments(String patientId, String encounterId, List<String> rowsToPostAudit, String templateId, List<String> requestedRowIds, List<String> cascadingRowIds, boolean bypassCascadingRowsEnabled, boolean loadAll)
    {
        Bundle args = new Bundle();

        AddRowsIdentifier identifier = new AddRowsIdentifier(patientId, encounterId, rowsToPostAudit, templateId, requestedRowIds, cascadingRowIds, bypassCascadingRowsEnabled, loadAll);

        args.putSerializable(IDENTIFIER_KEY, identifier);

        return args;
    }

    /**
     * Looks the worker up by TAG, so it only finds an instance that was added under that tag; when
     * none is present nothing happens.
     */
    public static void dismissExisting(FragmentManager fm)
    {
        AddRowsWorkerFragment workerFrag = (AddRowsWorkerFragment) fm.findFragmentByTag(TAG);
        if (workerFrag != null)
            workerFrag.detachWorkerFragment();
    }

    @Override
    protected void onResourceError(ResourceError error)
    {
        getCallback().onRowsAddError(error);

        detachWorkerFragment();
    }

    @Override
    protected AddRowsIdentifier getIdentifier()
    {
        return (AddRowsIdentifier) getArguments().getSerializable(IDENTIFIER_KEY);
    }

    @Override
    protected boolean shouldPurgeOnCreate()
    {
        return true;
    }

    @Override
    protected boolean usesSharedClient()
    {
        return false;
    }

    @Override
    protected void onEntityUpdated(AddRowsEntity resource)
    {
        getCallback().onRowsAdded(resource);
    }

    public interface AddRowsCallbacks
    {
        void onRowsAdded(AddRowsEntity resource);

        void onRowsAddError(ResourceError error);
    }
}
