/*
 * A fragment without a view that loads the expirations of the signed-in user's challenge values
 * (the PIN) after a login, through the session's connection, and reports to its host activity:
 * onExpirationsLoaded with the data, or onError when the call failed.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.login.multifactor.ecf.ChallengeType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChallengeExpirationFragment extends Fragment {
    public static final String TAG = "ChallengeExpirationFragment";

    public static final String COMMAND_NAME = "Epic.Mobile.Core.Authentication.GetChallengeExpirations";

    /** What the activity hosting a ChallengeExpirationFragment is told. */
    public interface ExpirationsCallback {
        void onExpirationsLoaded(ChallengeExpirationData expirationData);

        void onError();
    }

    public static class Request implements Serializable {
    }

    public static class Response implements Serializable {
        private HashMap<ChallengeType, ChallengeExpiration> expirations;

        public HashMap<ChallengeType, ChallengeExpiration> getExpirations() {
            return expirations;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment does not load again; the host restarts the login flow.
        if (savedInstanceState == null) {
            loadExpirations();
        }
    }

    private void loadExpirations() {
        Command<Request, Response> command = new Command<>(((EpicHostActivity) getActivity()).getEpicConnection(),
                COMMAND_NAME, new Request(), Response.class);
        command.beginExecuteWithDelegate(null, new ResponseDelegate<Object, Object>() {
            @Override
            public void commandDidFinish(CallContext context, Command<?, ?> finished) {
                if (isAdded()) {
                    onLoaded((Response) finished.getResponse(), finished.hasError());
                }
            }
        });
    }

    private void onLoaded(Response response, boolean failed) {
        ExpirationsCallback callback = (ExpirationsCallback) getActivity();
        if (failed || response == null) {
            callback.onError();
            return;
        }
        ChallengeExpirationData data = new ChallengeExpirationData();
        if (response.getExpirations() != null) {
            for (Map.Entry<ChallengeType, ChallengeExpiration> entry : response.getExpirations().entrySet()) {
                data.setExpiration(entry.getKey(), entry.getValue());
            }
        }
        callback.onExpirationsLoaded(data);
    }
}
