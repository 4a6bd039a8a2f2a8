/*
 * The quick login screen of the user kept for the current environment (SubsequentAuth): the typed
 * password and that user's login ID go to the host activity as a LoginCredential, and a login
 * result opens the host's security prompt for the returned ContextUserID. CancelPinDialog finds
 * it to switch user.
 */
package com.brivitra.haiku.android.authentication.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.communication.AuthenticationResult;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.LoginActivity;
import com.brivitra.login.CredentialProviderDelegate;
import com.brivitra.login.LoginCredential;
import com.brivitra.login.subsequentauth.SubsequentAuth;

import java.util.List;

public abstract class LoginFragment extends BaseLoginFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_barcode_login, container, false);
    }

    @Override
    protected void onSubmit() {
        List<String> accounts = SubsequentAuth.forEnvironment(getContext(), getHaikuActivity().getCurrentEnvironment()).getAccounts();
        String loginID = accounts.isEmpty() ? "" : accounts.get(0);
        String password = getPasswordInputLayout() == null || getPasswordInputLayout().getEditText() == null
                ? "" : getPasswordInputLayout().getEditText().getText().toString();
        ((CredentialProviderDelegate) getActivity()).startLogin(LoginCredential.fromPassword(loginID, password));
    }

    @Override
    public void onLoginResult(AuthenticationResult result) {
        ((LoginActivity) getActivity()).showSecurityPrompt(result.getEpicSettings().getSetting("ContextUserID"));
    }
}
