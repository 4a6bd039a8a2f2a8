/*
 * Password confirmation dialog that authenticates against the Epic connection and hands the
 * outcome to its target fragment through onActivityResult. The confirm button or the keyboard's
 * Done action calls attemptAuthentication, which shows a spinner and starts an asynchronous
 * sign-in with this dialog as the listener. onAuthenticationCompleted hides the spinner and passes
 * the status to handleAuthResult. Success returns RESULT_OK with the password used, a third
 * counted failure returns RESULT_CANCELED with a too-many-attempts flag, and cancelling returns
 * RESULT_CANCELED with no data. Subclasses can preset a username or change the retry behavior.
 */
package com.brivitra.haiku.android.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.AuthenticationResultListener;
import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.KeyboardUtils;

/**
 * A simple password authentication dialog, extendable for easy customization.
 */
public class PasswordAuthenticationDialog extends BaseDialogFragment implements TextView.OnEditorActionListener,
        AuthenticationResultListener
{
    protected EditText passwordField;
    protected Button confirmButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView messageView;
    private String title;
    /**
     * Counts wrong-password outcomes for this instance; reaching 3 ends the dialog.
     */
    private int failedAttempts = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.password_authentication_dialog_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The optional title comes from the "dialog_title" argument; when it is absent the title
        // view is left untouched.
        title = args != null ? args.getString("dialog_title") : null;
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView usernameView = (TextView) view.findViewById(R.id.username_text_view);
        passwordField = (EditText) view.findViewById(R.id.password_field);
        confirmButton = (Button) view.findViewById(R.id.done_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(R.string.crypto_authentication_message);

        if(title != null)
        {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // The displayed name is the ContextUserName setting, not the value from getPresetUsername.
        usernameView.setText(getEpicSettings().getSetting("ContextUserName"));
        passwordField.requestFocus();
        passwordField.setOnEditorActionListener(this);

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                attemptAuthentication();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().cancel();
            }
        });

        // Outside touches no longer cancel the dialog, and the soft keyboard opens at once for the
        // focused password field.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // Only the Done action submits; returning false for other actions leaves them to the
        // default handling.
        if(EditorInfo.IME_ACTION_DONE == actionId)
        {
            attemptAuthentication();
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event)
    {
        // On restricted devices deep-link navigation is cancelled with a toast and reported as
        // handled; all other navigation goes to the base behavior.
        if(DeviceTypes.isRestricted() && event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink)
        {
            event.cancel(getActivity());
            Toast.makeText(getActivity().getBaseContext(), R.string.DeepLinksError, Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onNavigationChangeRequested(event);
    }

    protected String getPresetUsername()
    {
        return null;
    }

    protected boolean canRetry()
    {
        return true;
    }

    protected void attemptAuthentication()
    {
        showLoading();
        String username = getPresetUsername();
        // With no preset username the current Epic context identifies the user; otherwise a
        // request is built from the preset name and the typed password.
        if(TextUtils.isEmpty(username))
        {
            getEpicConnection().beginAuthenticate(getEpicContext(), getPassword(), this);
        }
        else
        {
            getEpicConnection().beginAuthenticate(new AuthenticationRequest(username,
                    getPassword()), this);
        }
    }

    protected void clearPasswordField()
    {
        passwordField.setText("");
        passwordField.requestFocus();
    }

    protected void showLoading()
    {
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        confirmButton.setEnabled(false);
        cancelButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideLoading()
    {
        confirmButton.setEnabled(true);
        cancelButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    protected String getPassword()
    {
        return passwordField.getText().toString();
    }

    protected void handleAuthResult(AuthenticationStatus status)
    {
        // Success returns the typed password under "UsedPassword" with RESULT_OK and returns
        // before the counter, so it never counts as an attempt.
        if(status == AuthenticationStatus.Success)
        {
            Intent result = new Intent();
            result.putExtra("UsedPassword", getPassword());
            finishWithResult(Activity.RESULT_OK, result);
            return;
        }
        else
        {
            // A blocked account triggers logout but still falls through and counts as a failed
            // attempt below.
            if(status == AuthenticationStatus.UserAccountBlocked)
            {
                ((HaikuApplication) getActivity().getApplication()).logout();
            }
            else if (status == AuthenticationStatus.CommandFailure)
            {
                // A command failure shows a toast and returns before the counter, so it never
                // counts toward the three attempts.
                Toast.makeText(getActivity(), getString(R.string.soapFailureTitle), Toast.LENGTH_LONG).show();
                return;
            }
        }

        //Too many failed attempts - dismiss and notify parent
        boolean forceDismiss = ++failedAttempts >= 3;
        // The counter is incremented before the check: failures one and two (counts 1 and 2) show
        // the incorrect-password toast, and the third (count 3) shows too-many-attempts and ends
        // the dialog.
        String message = forceDismiss ? getActivity().getString(R.string.too_many_attempts) : getActivity()
                .getString(R.string.incorrectPassword);

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        if(forceDismiss)
        {
            Intent result = new Intent();
            result.putExtra("PasswordAuthenticationDialog.isTooManyAttempt", true);

            finishWithResult(Activity.RESULT_CANCELED, result);
        }
        else
        {
            // Below the limit the dialog stays open, and the message switches to the retry wording
            // only when canRetry allows it.
            if(canRetry())
            {
                messageView.setText(R.string.crypto_message);
            }
        }
    }

    protected void dismissWithResult(int resultCode)
    {
        finishWithResult(resultCode, null);
    }

    protected void finishWithResult(int requestCode, Intent data)
    {
        // showLoading disables both buttons before the target is notified, so no further attempt
        // or cancel can be started while the dialog closes.
        showLoading();
        getTargetFragment().onActivityResult(getTargetRequestCode(), requestCode, data);
        dismiss();
    }

    public void onAuthenticationCompleted(AuthenticationResult details, CommandError authenticationError)
    {
        // Loading is hidden first, which re-enables the buttons even when details is null; in that
        // case a command error is handled as a command failure.
        hideLoading();

        if (details != null && getActivity() != null)
        {
            AuthenticationStatus status = details.getStatus();
            handleAuthResult(status);

            //Clear the password field for the next attempt
            if (status != AuthenticationStatus.Success)
            {
                clearPasswordField();
            }
        }
        else if (authenticationError != null && getActivity() != null)
        {
            handleAuthResult(AuthenticationStatus.CommandFailure);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Cancelling sends RESULT_CANCELED with no data, unlike the too-many-attempts result,
        // which carries a flag.
        dismissWithResult(Activity.RESULT_CANCELED);
    }
}
