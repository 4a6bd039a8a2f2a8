/*
 * Extends BpaFragment with an order session string passed in the arguments bundle, and maps the
 * accept and ignore menu items to manual action requests. createArguments adds the session to the
 * base arguments and onCreate reads it back, so these fragments must be created with that bundle.
 * SaveBpaAlertFragment reads the session through getOrderSession when it builds its request.
 */
package com.brivitra.clinical.orders.alert;

import android.os.Bundle;
import android.view.MenuItem;

import com.brivitra.clinical.orders.OrderViewIds;

import app.bpa.AlertGroupDataModel;
import app.bpa.BpaFragment;

/**
 * Base class for BPA fragments that carry an order session.
 */
abstract class BaseAlertFragment extends BpaFragment
{
    public static Bundle createArguments(AlertGroupDataModel dataModel, String orderSession)
    {
        Bundle args = newArguments(dataModel);
        args.putString("OrderSession", orderSession);
        return args;
    }

    private String orderSession;

    protected final String getOrderSession()
    {
        return orderSession;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Missing arguments throw at once, before orderSession is read.
        if (getArguments() == null)
        {
            throw new IllegalStateException("Arguments to "
                    + getClass().getName() + " must not be null");
        }
        orderSession = getArguments().getString("OrderSession");
        // Needed so this fragment's options menu and onOptionsItemSelected are used.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        int id = item.getItemId();
        if (id == OrderViewIds.acceptManualActionsItem)
        {
            // While a save is running the tap is swallowed. true is still returned, so the item
            // counts as handled, but no second action is requested.
            if (!isSaving)
            {
                requestAction(ManualAction.AcceptManualActions);
            }

            result = true;
        }
        else if (id == OrderViewIds.ignoreManualActionsItem)
        {
            if (!isSaving)
            {
                requestAction(ManualAction.IgnoreManualActions);
            }

            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Turns off the action bar animation whenever the fragment pauses.
        updateActionBarAnimation(false);
    }
}
