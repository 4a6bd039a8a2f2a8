/*
 * Loads a partial flowsheet for a set of rows and column times as a worker fragment, and reports
 * back through PartialFlowsheetsCallbacks. createArguments wraps the patient, encounter, column,
 * view mode, row ids and column times into one serialized identifier, which getIdentifier reads
 * back under the same key. A loaded entity is passed to onPartialLoaded and the worker stays
 * attached. An error is passed to onPartialError, and the worker then detaches itself.
 */
package com.brivitra.clinical.flowsheets.addrows;

import android.os.Bundle;

import com.brivitra.haiku.resources.flowsheets.PartialFlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.PartialFlowsheetsIdentifier;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

import java.util.Date;
import java.util.List;

public class PartialFlowsheetsWorkerFragment extends ResourceFragment<PartialFlowsheetsIdentifier, PartialFlowsheetsEntity, PartialFlowsheetsWorkerFragment.PartialFlowsheetsCallbacks>
{
    private static final String TAG = PartialFlowsheetsWorkerFragment.class.getName();
    private static final String IDENTIFIER_KEY = TAG + "_IDENTIFIER";

    public static Bundle createArguments(String patientId, String encounterId, String columnId, String viewMode, List<String> rowIds, List<Date> columnTimes)
    {
        Bundle args = new Bundle();

        PartialFlowsheetsIdentifier identifier = new PartialFlowsheetsIdentifier(patientId, encounterId, columnId, viewMode, rowIds, columnTimes);

        args.putSerializable(IDENTIFIER_KEY, identifier);

        return args;
    }

    @Override
    protected void onResourceError(ResourceError error)
    {
        getCallback().onPartialError(error);

        detachWorkerFragment();
    }

    /**
     * Expects arguments built by createArguments; the key is derived from the class name, so no
     * other bundle layout is read.
     */
    @Override
    protected PartialFlowsheetsIdentifier getIdentifier()
    {
        return (PartialFlowsheetsIdentifier) getArguments().getSerializable(IDENTIFIER_KEY);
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
    protected void onEntityUpdated(PartialFlowsheetsEntity resource)
    {
        getCallback().onPartialLoaded(resource);
    }

    public interface PartialFlowsheetsCallbacks
    {
        void onPartialLoaded(PartialFlowsheetsEntity resource);

        void onPartialError(ResourceError error);
    }
}
