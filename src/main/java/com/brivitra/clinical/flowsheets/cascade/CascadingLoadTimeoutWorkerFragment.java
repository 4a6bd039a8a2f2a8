/*
 * Fetches cascading load-timeout data for a row, column and template through a worker fragment
 * attached to the caller's fragment. show builds the identifier, stores it under a key derived
 * from the class name, and attaches the worker under TAG with
 * ResourceFragment.attachWorkerFragment; getIdentifier reads it back. A loaded entity goes to
 * onTimeoutLoaded and the worker stays attached. An error goes to onTimeoutError, and the worker
 * then detaches itself.
 */
package com.brivitra.clinical.flowsheets.cascade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.resources.flowsheets.CascadingLoadTimeoutEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingLoadTimeoutIdentifier;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

public class CascadingLoadTimeoutWorkerFragment extends ResourceFragment<CascadingLoadTimeoutIdentifier, CascadingLoadTimeoutEntity, CascadingLoadTimeoutWorkerFragment.CascadingLoadTimeoutCallbacks>
{
    private static final String TAG = CascadingLoadTimeoutWorkerFragment.class.getName();

    private static final String IDENTIFIER_KEY = TAG + "_IDENTIFIER";

    public static <T extends Fragment> void show(String columnId, String templateId, String rowId, T fragment)
    {
        Bundle args = new Bundle();

        // The identifier takes rowId first, unlike the parameter order of show.
        CascadingLoadTimeoutIdentifier identifier = new CascadingLoadTimeoutIdentifier(rowId, columnId, templateId);

        args.putSerializable(IDENTIFIER_KEY, identifier);

        ResourceFragment.getOrCreateWithTag(CascadingLoadTimeoutWorkerFragment.class, fragment, args, TAG);
    }

    @Override
    protected void onResourceError(ResourceError error)
    {
        getCallback().onTimeoutError(error);

        detachWorkerFragment();
    }

    @Override
    protected CascadingLoadTimeoutIdentifier getIdentifier()
    {
        return (CascadingLoadTimeoutIdentifier) getArguments().getSerializable(IDENTIFIER_KEY);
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
    protected void onEntityUpdated(CascadingLoadTimeoutEntity resource)
    {
        getCallback().onTimeoutLoaded(resource);
    }

    public interface CascadingLoadTimeoutCallbacks
    {
        void onTimeoutLoaded(CascadingLoadTimeoutEntity resource);

        void onTimeoutError(ResourceError error);
    }
}
