/*
 * Sends a new cascade timeout for one flowsheet and a list of group indices. startUpdate packs
 * patient, csn, flowsheet ID, deadline and conditions into a serializable identifier in the
 * arguments, and getIdentifier reads it back when the request is built. The response is ignored,
 * and on error the worker only detaches itself, so callers are never told whether the update
 * succeeded.
 */
package com.brivitra.clinical.flowsheets.cascade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.resources.flowsheets.CascadingUpdateTimeoutEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingUpdateTimeoutIdentifier;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

import java.util.Date;
import java.util.List;

/**
 * Sends a cascading timeout update for a flowsheet
 */
public class CascadeTimeoutWorker extends ResourceFragment<CascadingUpdateTimeoutIdentifier, CascadingUpdateTimeoutEntity, Fragment>
{
    private static final String TAG_NAME = CascadeTimeoutWorker.class.getName();
    private final static String IDENTIFIER_KEY = TAG_NAME + "_IDENTIFIER";

    public static <T extends Fragment> void startUpdate(String patientID, String csn, String templateIdTypeId, Date time, List<Integer> conditions, T host)
    {
        Bundle b = new Bundle();
        // The identifier's constructor takes the flowsheet ID first, unlike this method's
        // parameter order.
        CascadingUpdateTimeoutIdentifier identifier = new CascadingUpdateTimeoutIdentifier(templateIdTypeId, patientID, csn, time, conditions);
        b.putSerializable(IDENTIFIER_KEY, identifier);
        // Every call uses the same fixed tag under the given host.
        getOrCreateWithTag(CascadeTimeoutWorker.class, host, b, TAG_NAME);
    }

    @Override
    protected void onEntityUpdated(CascadingUpdateTimeoutEntity response) {

    }

    @Override
    protected void onResourceError(ResourceError error)
    {
        detachWorkerFragment();
    }

    @Override
    protected CascadingUpdateTimeoutIdentifier getIdentifier()
    {
        return (CascadingUpdateTimeoutIdentifier)getArguments().getSerializable(IDENTIFIER_KEY);
    }

    @Override
    protected boolean usesSharedClient()
    {
        return false;
    }

    @Override
    protected boolean shouldPurgeOnCreate()
    {
        return true;
    }
}
