/*
 * The password challenge of a multi-factor login: the user types the password and accepts, and
 * the host (ChallengeCallbacks) scrambles and sends it as the answer; cancel ends the challenge.
 */
package com.brivitra.haiku.android.authentication.multifactor.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeCallbacks;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

public class PasswordFragment extends BaseFragment<Object, ChallengeCallbacks> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_password_fragment, container, false);
        // Looked up once and kept by the accept listener below, which reads the field's text at
        // each tap.
        final EditText passwordField = view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes the tap do nothing, so the host never gets an empty
                // password.
                if (!TextUtils.isEmpty(passwordField.getText())) {
                    getFragmentHost().onChallengeFailed(passwordField.getText().toString());
                    // The field is emptied right after the hand-off, so a second tap sends nothing
                    // until the user types again.
                    passwordField.setText("");
                }
            }
        });
        view.findViewById(R.id.challenge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes no text to the host, and whatever is typed stays in the field.
                getFragmentHost().onChallengeCompleted();
            }
        });
        return view;
    }
}
