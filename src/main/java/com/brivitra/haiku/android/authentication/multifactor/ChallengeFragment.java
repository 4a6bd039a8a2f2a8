/*
 * A fragment without a view that starts a multi-factor login from a factor the user presented
 * (a scanned badge): it sends InitiateLogin to the selected environment through a multi-factor
 * client connection and reports to its host activity. A challenge session makes the connection
 * authenticated and hands the session with the first challenge to onLoginSucceeded. A factor the
 * server has no configuration for, or a challenge on a device that holds no shared key yet, goes
 * back through onChallengeRequired, a failed call through
 * onInitiateLoginFailed, so the host can resolve the value another way; a refusal shows the
 * server's message and cancels.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.configuration.AppConfiguration;
import com.brivitra.login.multifactor.InitiateLoginParams;
import com.brivitra.login.multifactor.MultiFactorClientInfo;
import com.brivitra.login.multifactor.MultiFactorResult;
import com.brivitra.login.multifactor.ecf.AuthenticationFactor;
import com.brivitra.login.multifactor.ecf.Challenge;

import app.config.Environment;
import app.core.environment.AppEnvironment;

public class ChallengeFragment extends Fragment {
    public static final String TAG = "ChallengeFragment";

    /** What the activity hosting a ChallengeFragment is told. */
    public interface ChallengeFragmentHost {
        void onLoginSucceeded(EpicApplicationContext applicationContext, Challenge challenge);

        void onChallengeRequired(AuthenticationFactor type, String value);

        void onInitiateLoginFailed(AuthenticationFactor type, String value);

        void onChallengeCancelled();
    }

    public static ChallengeFragment newInstance(AuthenticationFactor factor, String value) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("factor", factor);
        arguments.putString("value", value);
        ChallengeFragment fragment = new ChallengeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private ChallengeFragmentHost getChallengeHost() {
        return (ChallengeFragmentHost) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment does not send the login again; its host restarts the scan.
        if (savedInstanceState == null) {
            initiateLogin((AuthenticationFactor) getArguments().getSerializable("factor"), getArguments().getString("value"));
        }
    }

    private void initiateLogin(final AuthenticationFactor factor, final String value) {
        Environment environment = new AppConfiguration(getActivity()).getSelectedEnvironment();
        if (environment == null) {
            getChallengeHost().onChallengeCancelled();
            return;
        }
        MultiFactorClientInfo clientInfo = new MultiFactorClientInfo(environment.getUrl(), AppEnvironment.getApplicationInfo());
        final Connection connection = new Connection(clientInfo);
        Command<?, ? extends com.brivitra.communication.AuthenticationResult> command =
                clientInfo.loginCommand(connection, new InitiateLoginParams(factor, value));
        command.beginExecuteWithDelegate(null, new ResponseDelegate<Object, Object>() {
            @Override
            public void commandDidFinish(CallContext context, Command<?, ?> finished) {
                if (isAdded()) {
                    onInitiateLoginFinished(connection, factor, value, finished);
                }
            }
        });
    }

    private void onInitiateLoginFinished(Connection connection, AuthenticationFactor factor, String value, Command<?, ?> command) {
        MultiFactorResult result = (MultiFactorResult) command.getResponse();
        if (command.hasError() || result == null) {
            getChallengeHost().onInitiateLoginFailed(factor, value);
        } else if (result.isFactorConfigurationMissing() || result.getStatus() == AuthenticationStatus.Success
                && KeyStorage.loadKey(getActivity(), new AppConfiguration(getActivity()).getSelectedEnvironment().getAddress()) == null) {
            // Without the shared key of an earlier password sign-in (KeyStorage) no answer can be
            // scrambled, so the factor goes the password way, whose sign-in stores the key.
            getChallengeHost().onChallengeRequired(factor, value);
        } else if (result.getStatus() == AuthenticationStatus.Success) {
            connection.connect(result.getEpicSettings());
            getChallengeHost().onLoginSucceeded(EpicApplicationContext.create(connection, result.getEpicSettings()), result.getNextChallenge());
        } else {
            if (result.getErrorMessage() != null) {
                Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
            getChallengeHost().onChallengeCancelled();
        }
    }
}
