/*
 * The login form of the launcher: user ID, password and the login button, with room
 * (login_settings_extra_container) for the options a subclass adds. Its login preferences come
 * from createPreferences for the selected environment. The login button hands the typed
 * credential and the login mode (applyLoginMode) to the LoginActivity; a scanned badge's user
 * fills the user ID through setLoginID.
 */
package com.brivitra.haiku.android.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.LoginActivity;
import com.brivitra.haiku.android.authentication.LoginPreferences;
import com.brivitra.haiku.android.authentication.PreferencesLoader;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.login.LoginCredential;
import com.brivitra.login.LoginMode;

import app.config.Environment;
import app.config.EnvironmentRegistry;

public abstract class BaseLoginSettingsFragment
        extends BaseFragment<Object, EnvironmentRegistry>
        implements PreferencesLoader
{
    private EditText usernameField;
    private EditText passwordField;

    protected abstract LoginPreferences createPreferences(Environment environment);

    @Override
    public void loadPreferences(Callback callback)
    {
        callback.onLoaded(createPreferences(getSelectedEnvironment()));
    }

    private Environment getSelectedEnvironment()
    {
        return ((HaikuApplication) getActivity().getApplication()).getConfiguration().getSelectedEnvironment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login_settings, container, false);
        usernameField = view.findViewById(R.id.login_username);
        passwordField = view.findViewById(R.id.login_password);
        usernameField.setVisibility(createPreferences(getSelectedEnvironment()).shouldShowUsername() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoginClicked();
            }
        });
        return view;
    }

    public void setLoginID(String loginID)
    {
        usernameField.setText(loginID);
        passwordField.requestFocus();
    }

    private void onLoginClicked()
    {
        if (TextUtils.isEmpty(usernameField.getText()) || TextUtils.isEmpty(passwordField.getText()))
        {
            return;
        }
        applyLoginMode(createPreferences(getSelectedEnvironment()).isForcedOffline() ? LoginMode.ForcedOffline : LoginMode.Default);
    }

    /** Logs in with the typed credential in the given mode. */
    protected void applyLoginMode(LoginMode loginMode)
    {
        LoginCredential credential = LoginCredential.fromPassword(usernameField.getText().toString(), passwordField.getText().toString());
        passwordField.setText("");
        ((LoginActivity) getActivity()).onLoginRequested(credential, loginMode);
    }
}
