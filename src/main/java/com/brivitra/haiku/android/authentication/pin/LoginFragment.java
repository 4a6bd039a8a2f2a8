/*
 * The quick login screen of the user kept for the current environment (SubsequentAuth): the typed
 * PIN is checked by the auth service (CheckPinCommand), and the refresh token it returns logs that
 * user in through the host activity as a LoginCredential. A refused PIN shows the server's message;
 * when the server allows no retry, the host's default login screen comes back. A login result
 * opens the host's security prompt for the returned ContextUserID. CancelPinDialog finds it to
 * switch user.
 */
package com.brivitra.haiku.android.authentication.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.communication.AuthenticationResult;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.LoginActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.login.CredentialProviderDelegate;
import com.brivitra.login.LoginCredential;
import com.brivitra.login.subsequentauth.SubsequentAuth;

import java.util.List;

public abstract class LoginFragment extends BaseLoginFragment implements PinCheckListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_barcode_login, container, false);
    }

    @Override
    protected void onSubmit() {
        String pin = getPasswordInputLayout() == null || getPasswordInputLayout().getEditText() == null
                ? "" : getPasswordInputLayout().getEditText().getText().toString();
        new CheckPinCommand(getHaikuApplication()).checkPin(pin, getHaikuActivity(), requireContext(), this);
    }

    @Override
    public void onPinSuccess(String refreshToken) {
        List<String> accounts = SubsequentAuth.forEnvironment(getContext(), getHaikuActivity().getCurrentEnvironment()).getAccounts();
        String loginID = accounts.isEmpty() ? "" : accounts.get(0);
        ((CredentialProviderDelegate) getActivity()).startLogin(LoginCredential.fromToken(loginID, refreshToken));
    }

    @Override
    public void onPinError(String message, boolean canRetry) {
        AlertDialogFragment2.Companion.showMessage(requireActivity().getSupportFragmentManager(), null, message);
        if (canRetry) {
            resetInput();
        } else {
            ((CredentialProviderDelegate) getActivity()).cancel();
        }
    }

    @Override
    public void onLoginResult(AuthenticationResult result) {
        ((LoginActivity) getActivity()).showSecurityPrompt(result.getEpicSettings().getSetting("ContextUserID"));
    }
}
