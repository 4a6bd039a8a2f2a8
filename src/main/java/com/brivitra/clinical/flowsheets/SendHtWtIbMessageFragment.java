/*
 * A headless worker fragment that sends a height or weight message for one patient and removes
 * itself once the resource client reports a non-null entity. show packs the request into a
 * SendHtWtIBMessageIdentifier stored in the argument bundle, then hands the fragment to a
 * transaction under a fixed tag. onCreate turns that identifier back into a resource client
 * through the application. The fragment is the client's delegate only between onResume and
 * onPause, so updated only runs while it is resumed.
 */
package com.brivitra.clinical.flowsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.flowsheets.SendHtWtIBMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SendHtWtIBMessageIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * A Fragment subclass that calls the SendHtWtIbMessage command and ends itself when the command is complete.
 *
 */
public class SendHtWtIbMessageFragment extends BaseFragment implements ResourceClientDelegate<SendHtWtIBMessageEntity> {

    /**
     * Set in onCreate and used by onPause, onResume and updated, which all assume it is non-null.
     */
    private ResourceClient<SendHtWtIBMessageEntity> resourceClient;

    /**
     * The bundle key that createInstance writes the identifier under and onCreate reads it back
     * from.
     */
    private static final String ARGS_KEY = "SendHtWtIBMessageWorkerFragment.args_key";

    public SendHtWtIbMessageFragment() {
    }

    private static SendHtWtIbMessageFragment createInstance(boolean isHeight, String patientId, String height, String weight) {
        Bundle args = new Bundle();
        // The identifier's constructor takes weight before height, so the arguments are passed in
        // that order.
        SendHtWtIBMessageIdentifier identifier = new SendHtWtIBMessageIdentifier(isHeight, patientId, weight, height);
        args.putSerializable(ARGS_KEY, identifier);

        SendHtWtIbMessageFragment ret = new SendHtWtIbMessageFragment();
        ret.setArguments(args);
        return ret;
    }

    public static void show(FragmentManager fm, boolean isHeight, String ipIdFormatted, String height, String weight) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = createInstance(isHeight, ipIdFormatted, height, weight);
        ft.add(fragment, "SEND_IB_MESSAGE_CMD");
        ft.commit();
    }

    @Override
    public void updated(SendHtWtIBMessageEntity e, ResourceStatus s) {
        // A null entity is ignored, so the fragment stays attached and waits for a later update.
        if (e != null) {
            // Detaching first stops the client from calling back into a fragment that is being
            // torn down.
            resourceClient.setDelegate(null);

            // The same transaction sequence that FlowsheetsDataSaverFragment.removeSelf uses.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.detach(this);
            ft.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from createInstance; a fragment built with the bare constructor
        // has no arguments and fails here.
        resourceClient = ((HaikuApplication) getActivity().getApplication()).getClientFor((SendHtWtIBMessageIdentifier)getArguments().getSerializable(ARGS_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created, so the fragment has no UI and exists only to run the request.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resourceClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceClient.setDelegate(this);
    }
}
