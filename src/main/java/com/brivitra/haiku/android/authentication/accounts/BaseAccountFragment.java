/*
 * The base of the account dialogs that sign one account in again (PasswordFragment,
 * DepartmentDialog). The subclass gives the layout, the submit label and the text of its login
 * field (getLoginText). Submitting authenticates, over the connection from openConnection, the
 * user of the layout's user field with that text as password, or, in a layout without a user
 * field, that text as login ID with the password of the layout's password field; success goes to onLoginSucceeded, which hands the result to handleAuthentication,
 * and failure to onLoginError, which shows the server's message and keeps the dialog open.
 */
package com.brivitra.haiku.android.authentication.accounts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.AuthenticationResultListener;
import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.ConnectionFactory;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.login.LoginSession;

import app.config.Environment;

import java.net.URL;

public abstract class BaseAccountFragment
   extends BaseDialogFragment<Object>
{
   /**
    * Keeps the submit button enabled only while canSubmit holds.
    */
   protected final TextWatcher inputWatcher = new TextWatcher()
   {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
         updateSubmitButton();
      }
   };

   private EditText     usernameField;
   private EditText     passwordField;
   private Button       submitButton;
   private LoginSession loginSession;

   protected abstract int getLayoutId();

   protected abstract int getSubmitLabelId();

   protected abstract String getLoginText();

   protected abstract void handleAuthentication(
      AuthenticationRequest request,
      Connection connection,
      AuthenticationResult clientKeys,
      EpicSettings settings,
      CommandError offlineInfo);

   /**
    * The address of the application's selected environment.
    */
   protected static URL getServerAddress(HaikuApplication application)
   {
      Environment environment = application.getConfiguration().getSelectedEnvironment();
      return environment == null ? null : environment.getUrl();
   }

   protected boolean canSubmit()
   {
      EditText ownField = usernameField != null ? usernameField : passwordField;
      return ownField == null || !TextUtils.isEmpty(ownField.getText());
   }

   protected Connection openConnection()
   {
      return ConnectionFactory.create(getHaikuApplication(), getServerAddress(getHaikuApplication()), null);
   }

   /**
    * The session of the last successful sign-in, null before one.
    */
   protected LoginSession getLoginSession()
   {
      return loginSession;
   }

   protected void onLoginSucceeded(
      AuthenticationRequest request,
      Connection connection,
      AuthenticationResult details,
      EpicSettings settings,
      CommandError connectionLogonError)
   {
      handleAuthentication(request, connection, details, settings, connectionLogonError);
   }

   protected void onLoginError(AuthenticationRequest request)
   {
      submitButton.setEnabled(canSubmit());
   }

   protected void handleCommandError()
   {
      showError(null);
   }

   /**
    * With a user field in the layout the login text is that user's password; without one the
    * login text is the login ID, whose password is typed in the layout's password field.
    */
   private AuthenticationRequest createRequest()
   {
      if (usernameField != null)
      {
         return new AuthenticationRequest(usernameField.getText().toString(), getLoginText());
      }
      return new AuthenticationRequest(getLoginText(), passwordField == null ? "" : passwordField.getText().toString());
   }

   private void showError(String message)
   {
      Toast.makeText(getContext(), TextUtils.isEmpty(message) ? getString(R.string.login_failed) : message,
         Toast.LENGTH_LONG).show();
   }

   private void updateSubmitButton()
   {
      if (submitButton != null)
      {
         submitButton.setEnabled(canSubmit());
      }
   }

   private void submit()
   {
      final AuthenticationRequest request = createRequest();
      final Connection connection = openConnection();
      if (connection == null)
      {
         showError(getString(R.string.no_environment_selected));
         return;
      }
      submitButton.setEnabled(false);
      connection.beginAuthenticate(request, new AuthenticationResultListener()
      {
         @Override
         public void onAuthenticationCompleted(AuthenticationResult details, CommandError error)
         {
            if (!isAdded())
            {
               return;
            }
            if (error != null || details == null || details.getStatus() != AuthenticationStatus.Success)
            {
               showError(error != null ? error.getMessage() : details == null ? null : details.getErrorMessage());
               onLoginError(request);
               return;
            }
            EpicSettings settings = details.getEpicSettings();
            loginSession = new LoginSession(request.getUsername(), settings.getSessionToken());
            onLoginSucceeded(request, connection, details, settings, error);
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(getLayoutId(), container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      View username = view.findViewById(R.id.login_username);
      usernameField = username instanceof EditText ? (EditText) username : null;
      passwordField = usernameField == null ? (EditText) view.findViewById(R.id.login_password) : null;
      EditText ownField = usernameField != null ? usernameField : passwordField;
      if (ownField != null)
      {
         ownField.addTextChangedListener(inputWatcher);
      }
      submitButton = view.findViewById(R.id.login_button);
      submitButton.setText(getSubmitLabelId());
      submitButton.setEnabled(false);
      submitButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if (canSubmit())
            {
               submit();
            }
         }
      });
   }
}
