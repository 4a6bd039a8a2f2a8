/*
 * Saves the user's accept or ignore choice with a server command and waits for the reply before
 * completing. performSave marks the fragment as saving, refreshes the host's options menu, builds
 * the request with buildLogRequest and runs it with this fragment as the call context. The static
 * SaveResultCallback ends the saving state and passes a successful response to handleSaveResponse.
 */
package com.brivitra.clinical.orders.alert;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.orders.command.SaveBPAs;
import com.brivitra.communication.Command;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.ResponseDelegate;

import java.io.Serializable;

/**
 * Saves the user's BPA choice on the server.
 * Servers before 8.4 use the SaveBPAs command.
 */
public class SaveBpaAlertFragment extends BaseAlertFragment
{
    @Override
    public Command<?, ? extends Serializable> buildLogRequest(ManualAction action)
    {
        // 8.4 and later behavior:
        if (getEpicSettings().getServerInfo().versionIsAtLeast("8.4"))
        {
            return super.buildLogRequest(action);
        }

        // <8.4 behavior:
        boolean accepted = action == ManualAction.AcceptManualActions;

        // The array is sized to the advisories list, so the request carries every advisory in list
        // order. accepted is true only for AcceptManualActions.
        BestPracticeAdvisory[] alertArray = new BestPracticeAdvisory[advisories.size()];
        advisories.toArray(alertArray);

        SaveBPAs.Request saveRqst = new SaveBPAs.Request();
        saveRqst.setOrderSession(getOrderSession());
        saveRqst.setAccepted(accepted);
        saveRqst.setAlerts(alertArray);

        // The response type is SaveBPAs.Response, which reaches SaveResultCallback as the
        // Serializable response.
        return new Command<>(
                getEpicConnection(),
                "Epic.Mobile.OrderEntry.SaveBPAs",
                saveRqst,
                SaveBPAs.Response.class);
    }

    @Override
    protected void performSave(final ManualAction action)
    {
        beginSaving();

        if (getHostActivity() != null)
        {
            getHostActivity().invalidateOptionsMenu();
        }

        // Whichever request buildLogRequest returns, the SaveBPAs one for older servers or the
        // base one, is the one executed.
        Command<?, ? extends Serializable> saveBPAs = buildLogRequest(action);
        saveBPAs.beginExecuteWithDelegate(SaveBpaAlertFragment.this, new SaveResultCallback(action));
    }

    /**
     * Static, so it holds no reference to an outer fragment; the fragment comes back as the call
     * context instead.
     */
    private static final class SaveResultCallback implements ResponseDelegate<Object, Serializable>
    {
        SaveResultCallback(ManualAction action)
        {
            this.action = action;
        }

        private ManualAction action;

        @Override
        public void commandDidFinish(CallContext context, Command<?, ? extends Serializable> command)
        {
            SaveBpaAlertFragment thisFragment = (SaveBpaAlertFragment) context;
            // Saving ends first, on success and on error alike.
            thisFragment.finishSaving();

            // On error only the menu is refreshed, and handleSaveResponse is never called, so the
            // action is not completed.
            if (command.getError() != null)
            {
                if (thisFragment.getHostActivity() != null)
                {
                    thisFragment.getHostActivity().invalidateOptionsMenu();
                }
                return;
            }

            Serializable response = command.getResponse();
            thisFragment.handleSaveResponse(action, response);
        }
    }
}
