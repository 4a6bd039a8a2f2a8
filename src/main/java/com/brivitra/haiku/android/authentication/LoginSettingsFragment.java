/*
 * Login settings screen that adds an offline-login checkbox and drives a confirmed switch to
 * another user or another environment. A change starts at onChangeSelected, which shows a warning
 * when files wait in the pending folder and otherwise a confirmation. Confirming loads the login
 * preferences and opens ChangeLoginDialog to sign in. A successful sign-in wipes stored accounts,
 * session and saved username, then either continues the normal login for a user change or restarts
 * the app for an environment change. The checkbox follows cache availability from
 * SyncStateNotifier while the fragment is resumed, and its checked state decides the login mode.
 */
package com.brivitra.haiku.android.authentication;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.accounts.AccountStore;
import com.brivitra.haiku.android.authentication.accounts.PasswordFragment;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.login.LoginBlockFragment;
import com.brivitra.haiku.android.syncmanager.SyncStateListener;
import com.brivitra.haiku.android.syncmanager.SyncStateNotifier;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.login.LoginCredential;
import com.brivitra.login.LoginMode;
import com.brivitra.login.LoginSessionStore;
import com.brivitra.switchboard.io.FilePathResolver;
import com.brivitra.switchboard.support.DependencyScope;
import com.brivitra.util.io.DirectoryUtils;

import app.config.Environment;
import app.config.EnvironmentRegistry;

public class LoginSettingsFragment extends LoginBlockFragment
        implements SyncStateListener
{
    /**
     * Assigned in onCreateView, so every method that touches checkBox or infoIcon runs only
     * correctly once the view has been created.
     */
    private CheckBox checkBox;
    private ImageView infoIcon;

    @Override
    protected LoginPreferences createPreferences(Environment environment)
    {
        return new SharedLoginPreferences(getContext(), environment);
    }

    private boolean hasPendingFolder()
    {
        // True when the pending folder holds any files; onChangeSelected then shows a warning in
        // place of the confirmation.
        return DirectoryUtils.containsFiles(
                DependencyScope.getSingleton(FilePathResolver.class).getPendingFolder());
    }

    private void applyOfflineState(boolean isCacheEnabled)
    {
        applyCheckedState(isCacheEnabled);
    }

    private void onOfflineInfoClicked(View v)
    {
        getHaikuApplication().getMessagePresenter().showMessage(getHaikuActivity(),
                getString(R.string.offline_login_unavailable_message));
    }

    private void onChangeRequested(final ChangeType change)
    {
        // Preferences load through a callback, so the login dialog opens only after they are
        // available.
        loadPreferences(new PreferencesLoader.Callback()
        {
            @Override
            public void onLoaded(LoginPreferences loginPreferences)
            {
                showChangeConfirmation(loginPreferences, change);
            }
        });
    }

    /**
     * When the cache is unavailable the box is disabled and forced checked, which makes
     * applyLoginMode choose ForcedOffline; when the cache is available the current checked state
     * is left as it is.
     */
    private void applyCheckedState(boolean enabled)
    {
        updateCheckboxState(enabled);

        if (!enabled)
        {
            checkBox.setChecked(true);
        }
    }

    private void updateCheckboxState(boolean isCacheEnabled)
    {
        checkBox.setEnabled(isCacheEnabled);

        // The info icon is visible only while the box is disabled, and tapping it shows the
        // offline-unavailable message.
        if (isCacheEnabled)
        {
            infoIcon.setVisibility(View.GONE);
        }
        else
        {
            infoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The passed mode is ignored: a checked box yields ForcedOffline and an unchecked one Default.
     */
    protected void applyLoginMode(LoginMode loginMode)
    {
        LoginMode chosenLoginMode = LoginMode.Default;

        if (checkBox.isChecked())
        {
            chosenLoginMode = LoginMode.ForcedOffline;
        }

        super.applyLoginMode(chosenLoginMode);
    }

    @Override
    public void onConnectionStateChanged(final boolean isCacheEnabled)
    {
        // Posting to the main looper means the checkbox is changed on the UI thread whatever
        // thread delivers this callback.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                applyOfflineState(isCacheEnabled);
            }
        });
    }

    public void onChangeSelected(ChangeType changeType)
    {
        Bundle args = new Bundle();
        args.putSerializable("ChangeType", changeType);

        // Files in the pending folder lead to ChangeWarningDialog, whose only button is OK and
        // which starts no change; otherwise ChangeConfirmDialog asks before continuing. Both
        // receive the change type under "ChangeType".
        if (!hasPendingFolder())
        {
            FragmentManager fm = getChildFragmentManager();
            ChangeConfirmDialog changeUserConfirmDialog = new ChangeConfirmDialog();
            changeUserConfirmDialog.setArguments(args);
            changeUserConfirmDialog.show(fm, ChangeConfirmDialog.class.getName());
        }
        else
        {
            FragmentManager fm = getChildFragmentManager();
            ChangeWarningDialog changeWarningConfirmDialog = new ChangeWarningDialog();
            changeWarningConfirmDialog.setArguments(args);
            changeWarningConfirmDialog.show(fm, ChangeWarningDialog.class.getName());
        }
    }

    private void showChangeConfirmation(LoginPreferences loginPreferences, ChangeType change)
    {
        ChangeLoginDialog changeUserLoginDialog = new ChangeLoginDialog();
        Bundle args = new Bundle();
        args.putSerializable("ChangeType", change);

        // A user change passes an empty string as the third argument and an environment change
        // passes the selected environment's display name; the forced-offline flag comes from the
        // loaded preferences in both cases.
        if (change == ChangeType.User)
        {
            args.putAll(PasswordFragment.newArguments(R.string.change_user_title, loginPreferences.isForcedOffline(), ""));
        }
        else if (change == ChangeType.Environment)
        {
            args.putAll(PasswordFragment.newArguments(R.string.change_environment_title, loginPreferences.isForcedOffline(),
                    ((HaikuApplication) getActivity().getApplication()).getConfiguration().getSelectedEnvironment()
                            .getName()));
        }

        changeUserLoginDialog.setArguments(args);
        changeUserLoginDialog.show(getActivity().getSupportFragmentManager(), ChangeLoginDialog.class.getName());
    }

    /**
     * Shown in place of the confirmation; its OK button has no listener, so closing it ends the
     * change flow.
     */
    public static class ChangeWarningDialog extends AlertDialogFragment
    {
        protected void buildDialog(AlertDialog.Builder builder)
        {
            if (getArguments() != null)
            {
                // Without arguments, or with an unmatched type, the dialog has only the OK button
                // and no title or message.
                ChangeType changeType = (ChangeType) getArguments().getSerializable("ChangeType");

                if (changeType == ChangeType.User)
                {
                    builder.setTitle(R.string.change_user_warning_title);
                    builder.setMessage(R.string.change_user_warning_message);
                }
                else if (changeType == ChangeType.Environment)
                {
                    builder.setTitle(R.string.change_environment_warning_title);
                    builder.setMessage(R.string.change_environment_warning_message);
                }
            }

            builder.setPositiveButton(R.string.ok, null);
        }
    }

    public static class ChangeConfirmDialog extends AlertDialogFragment
    {
        private LoginSettingsFragment getParentSettingsFragment()
        {
            // Walks up the fragment hierarchy to the enclosing LoginSettingsFragment so the
            // positive button can hand the change back to it.
            return ActivityServiceLocator.findAncestor(this,
                    LoginSettingsFragment.class);
        }

        protected void buildDialog(AlertDialog.Builder builder)
        {
            final String positiveButton;
            String message;
            builder.setTitle(R.string.confirm_change_title);

            if (getArguments() != null)
            {
                final ChangeType changeType = (ChangeType) getArguments().getSerializable("ChangeType");

                if (changeType == ChangeType.User)
                {
                    // The saved username fills the message; it is an empty string when none is
                    // stored.
                    message = getString(R.string.change_user_confirm_message,
                            SingleUserLoginInfoStore.getSavedUsername(getContext()));
                    positiveButton = getString(R.string.change_user_button);
                }
                else if (changeType == ChangeType.Environment)
                {
                    message = getString(R.string.change_environment_confirm_message,
                            SingleUserLoginInfoStore.getSavedUsername(getContext()));
                    positiveButton = getString(R.string.change_environment_button);
                }
                else
                {
                    message = "";
                    positiveButton = "";
                }

                builder.setMessage(message);
                // The listener captures the change type read above; the dialog dismisses itself
                // before the parent loads preferences and opens the login dialog.
                builder.setPositiveButton(positiveButton,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dismiss();
                                getParentSettingsFragment().onChangeRequested(changeType);
                            }
                        });
            }

            // Cancel only closes the dialog, so the flow stops there.
            builder.setNegativeButton(R.string.cancel,null);
        }
    }

    /**
     * Password sign-in used for both change types; the previously stored credentials are wiped
     * only after the sign-in succeeds.
     */
    public static class ChangeLoginDialog extends PasswordFragment
    {
        /**
         * The session store is cleared before the new session is saved, and the saved username is
         * removed before the new one is written, so only the new values remain.
         */
        private void logoutAndClearCredentials(AuthenticationResult details)
        {
            ((HaikuApplication) getActivity().getApplication()).getSyncManager().reset();
            AccountStore.clearAll(getContext());
            LoginSessionStore.clear(getContext());
            LoginSessionStore.save(getContext(), getLoginSession());
            SingleUserLoginInfoStore.clearSavedUsername(getContext());
            SingleUserLoginInfoStore.saveUsername(getContext(), details.getUsername());

            dismiss();
        }

        @Override
        protected void onLoginSucceeded(AuthenticationRequest request, Connection connection,
                                        AuthenticationResult details,
                                        EpicSettings settings,
                                        CommandError connectionLogonError)
        {
            // Clearing runs before the change type is read, so even without arguments the old
            // credentials are removed and the dialog is dismissed.
            logoutAndClearCredentials(details);

            if (getArguments() != null)
            {
                ChangeType changeType = (ChangeType) getArguments().getSerializable("ChangeType");

                if (changeType == ChangeType.User)
                {
                    // A user change continues through PasswordFragment's normal success handling.
                    super.onLoginSucceeded(request, connection, details, settings, connectionLogonError);
                }
                else if (changeType == ChangeType.Environment)
                {
                    // An environment change does not continue the login; the process restarts
                    // instead.
                    restartApp(getActivity().getApplicationContext());
                }
            }
        }

        @Override
        protected void onLoginError(AuthenticationRequest request)
        {
            // The failed credential goes to LoginErrorReporter only when getActivity() returns a
            // LoginActivity; the base error handling runs in every case.
            if (getActivity() instanceof LoginActivity)
            {
                LoginErrorReporter.report(LoginCredential.from(request),
                        (EnvironmentRegistry) getActivity().getApplication());
            }

            super.onLoginError(request);
        }

        void restartApp(Context context)
        {
            String packageName = context.getPackageName();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            ComponentName componentName = intent.getComponent();
            // makeRestartActivityTask builds an intent that clears the task and relaunches the
            // package's launch activity; exit(0) then ends the current process, so the app starts
            // from scratch.
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);

            context.startActivity(mainIntent);
            Runtime.getRuntime().exit(0);
        }
    }

    @Override
    public boolean isAvailableOffline()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout layout = (RelativeLayout) result.findViewById(R.id.login_settings_extra_container);
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container for the checkbox and the icon.
        View checkBoxContainer = inflater.inflate(R.layout.offline_login_checkbox, layout, true);
        checkBox = (CheckBox) checkBoxContainer.findViewById(R.id.offline_login_checkbox);
        TooltipCompat.setTooltipText(checkBox, getString(R.string.offline_login_tooltip));
        infoIcon = (ImageView) checkBoxContainer.findViewById(R.id.offline_login_info_icon);
        infoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOfflineInfoClicked(v);
            }
        });
        return result;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so cache-state updates reach the checkbox only
        // while the fragment is resumed.
        SyncStateNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        SyncStateNotifier.getInstance().addListener(this);

        // show correct cache state in login settings
        checkBox.setEnabled(getHaikuApplication().isCacheEnabled());
    }
}
