/*
 * An abstract base for login screens. onViewCreated fills the profile name and switch-user label
 * from the subclass getters and enables the reveal-password toggle unless the environment turns it
 * off. It also sends submit key events to onSubmit and wires the switch-user button to logOutUser.
 * onResume clears the field, shows the keyboard and, when revealing is allowed, hands the field to
 * a PasswordTaskHost activity. Any authentication failure clears the input and resets the session.
 */
package com.brivitra.haiku.android.authentication.pin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.android.host.activity.PasswordTaskHost;
import com.brivitra.android.input.DebouncedEditorActionListener;
import com.brivitra.android.keyboard.KeyEventUtils;
import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.login.LoginView;
import com.brivitra.login.PasswordFieldTask;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;

import app.config.Environment;
import app.config.EnvironmentRegistry;

import java.util.HashMap;

public abstract class BaseLoginFragment
   extends BaseFragment<Object, EnvironmentRegistry>
   implements LoginView
{
   private TextInputLayout passwordInputLayout;

   private HashMap viewCache;

   /**
    * Throws if the fragment has no activity, so it may only run while attached. The focus request
    * and keyboard call are skipped or get null when the layout lacks the input layout.
    */
   private final void showKeyboard()
   {
      Activity activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
         throw null;
      }
      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
      // keyboard always visible, window not adjusted
      activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      TextInputLayout textInputLayout = passwordInputLayout;
      if (textInputLayout != null) {
         EditText editText = textInputLayout.getEditText();
         if (editText != null) {
            editText.requestFocus();
         }
      }
      Context ctx = getContext();
      textInputLayout = passwordInputLayout;
      KeyboardUtils.showKeyboard(ctx, textInputLayout != null ? textInputLayout.getEditText() : null);
   }

   /**
    * Clears the text before showing the keyboard, so each prompt starts empty.
    */
   protected final void resetInput()
   {
      EditText editText;
      TextInputLayout textInputLayout = passwordInputLayout;
      if (textInputLayout != null) {
         editText = textInputLayout.getEditText();
      } else {
         editText = null;
      }
      if (editText != null) {
         editText.setText("");
      }
      showKeyboard();
   }

   /**
    * Null before onViewCreated, or when the layout has no password_input_layout.
    */
   protected final TextInputLayout getPasswordInputLayout()
   {
      return this.passwordInputLayout;
   }

   /**
    * Overridable, and CancelPinDialog calls it on the login fragment it finds, so that path ends
    * in logOutUser too.
    */
   protected void onSwitchUserClicked()
   {
      logOutUser();
   }

   protected void logOutUser()
   {
      getHaikuApplication().resetSession();
   }

   public abstract String getCancelText();

   public abstract String getUsernameText();

   protected abstract void onSubmit();

   @Override
   public void onResume()
   {
      super.onResume();
      resetInput();
      TextInputLayout textInputLayout = passwordInputLayout;
      // The field is only handed to the host when revealing is allowed and the activity implements
      // PasswordTaskHost. In that case a missing EditText throws rather than being skipped.
      if (textInputLayout != null && textInputLayout.isPasswordVisibilityToggleEnabled() && (getActivity() instanceof PasswordTaskHost))
      {
         PasswordTaskHost host = (PasswordTaskHost) getActivity();
         if (host != null)
         {
            TextInputLayout textInputLayout2 = passwordInputLayout;
            EditText editText = (textInputLayout2 == null) ? null : textInputLayout2.getEditText();
            if (editText == null) {
               Intrinsics.throwNpe();
               throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(editText, "passwordInputLayout?.editText!!");
            host.setPasswordTask(new PasswordFieldTask(editText));
         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      View findViewById = view.findViewById(R.id.text_profilename);
      Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById<TextView>(R.id.text_profilename)");
      ((TextView) findViewById).setText(getUsernameText());
      findViewById = view.findViewById(R.id.login_switch_user);
      Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById<TextVi\u2026>(R.id.login_switch_user)");
      ((TextView) findViewById).setText(getCancelText());
      // Set before super.onViewCreated runs, which only happens at the end of this method after
      // all the listeners are attached.
      passwordInputLayout = (TextInputLayout) view.findViewById(R.id.password_input_layout);
      TextInputLayout textInputLayout = passwordInputLayout;
      if (textInputLayout != null) {
         HaikuApplication app = getHaikuApplication();
         Intrinsics.checkExpressionValueIsNotNull(app, "haikuApplication");
         // The XOR with true negates the flag, so the toggle is on unless the environment marks
         // revealing as disabled (default false).
         textInputLayout.setPasswordVisibilityToggleEnabled(true ^ Environment.isRevealPasswordDisabled(app.getCurrentEnvironment(), false));
      }
      textInputLayout = passwordInputLayout;
      EditText editText = textInputLayout != null ? textInputLayout.getEditText() : null;
      if (editText != null) {
         editText.setOnEditorActionListener(new DebouncedEditorActionListener(1000L) {
            @Override
            public boolean onDebouncedEditorAction(TextView v, int actionId, KeyEvent event) {
               // Only events that KeyEventUtils counts as submit call onSubmit and are consumed.
               // Others return false so normal handling continues.
               if (KeyEventUtils.isSubmitEvent(event)) {
                  onSubmit();
                  return true;
               }
               return false;
            }
         });
      }
      ((Button) view.findViewById(R.id.login_switch_user)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            onSwitchUserClicked();
         }
      });
      super.onViewCreated(view, savedInstanceState);
   }

   @Override
   public void onAuthenticationFailed(AuthenticationStatus status) {
      // The input is cleared before the session reset, whatever the failure status.
      resetInput();
      logOutUser();
   }

   public void clearViewCache() {
      HashMap hashMap = this.viewCache;
      if (hashMap != null) {
         hashMap.clear();
      }
   }

   @Override
   public void onUserChanged(String userID) {
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      clearViewCache();
   }
}
