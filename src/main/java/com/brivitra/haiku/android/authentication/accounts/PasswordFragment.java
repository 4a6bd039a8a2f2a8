/*
 * A password prompt built on BaseAccountFragment. Its arguments, made by newArguments, choose
 * whether the typed text is shown in the clear and which subtitle string, with one format
 * argument, to show. The field is bound in onViewCreated. After that, canSubmit requires it to be
 * non-empty and getLoginText returns its text. When the base class reports authentication,
 * handleAuthentication passes every value unchanged to the PasswordSubmitter found in onAttach.
 */
package com.brivitra.haiku.android.authentication.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.text.FragmentUtils;

/**
 * Prompts for password for the currently entered user and submits the request to Haiku.
 */
public class PasswordFragment
   extends BaseAccountFragment
{
   /**
    * Read from the "UnmaskedUsername" argument in onCreate. It decides whether the password field
    * shows its text or masks it.
    */
   private boolean unmaskedUsername;

   /**
    * Creates a new {@link Bundle} to pass as constructor args for a new
    * {@link PasswordFragment}.
    *
    * @param subtitleMessage the subtitle message resource, or 0 for none
    * @param subtitleHasUsername true if the entered text is shown unmasked
    * @param usernameIfSubtitleHas the format argument of the subtitle message
    * @return the {@link Bundle}
    */
   public static Bundle newArguments(
      int subtitleMessage,
      boolean subtitleHasUsername,
      String usernameIfSubtitleHas)
   {
      // The keys written here must match the ones read in onCreate and onViewCreated.
      Bundle args = new Bundle();
      args.putInt("SubtitleMessage", subtitleMessage);
      args.putBoolean("UnmaskedUsername", subtitleHasUsername);
      args.putString("SubtitleFormatArgument", usernameIfSubtitleHas);
      return args;
   }

   /**
    * Interface that class responsible for submitting the {@link AuthenticationRequest}
    * must implement.
    */
   public interface PasswordSubmitter
   {
      /**
       * Submits the {@link AuthenticationRequest}.
       *
       * @param request the {@link AuthenticationRequest}
       * @param connection the connection
       * @param clientKeys the {@link AuthenticationResult}
       * @param exportedSettings the settings
       * @param offlineSettings the {@link CommandError}
       */
      void submit(
         AuthenticationRequest request,
         Connection connection,
         AuthenticationResult clientKeys,
         EpicSettings exportedSettings,
         CommandError offlineSettings);
   }

   private EditText         passwordField;
   /**
    * Found through FragmentUtils when the fragment attaches, so submissions go to a host that
    * implements PasswordSubmitter.
    */
   private PasswordSubmitter submitCallback;

   @Override
   protected boolean canSubmit()
   {
      // passwordField is only set in onViewCreated, so this and getLoginText depend on the view
      // having been created.
      return super.canSubmit() && !TextUtils.isEmpty(passwordField.getText());
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.fragment_password;
   }

   @Override
   protected int getSubmitLabelId()
   {
      return R.string.log_in;
   }

   @Override
   protected void handleAuthentication(
      AuthenticationRequest request,
      Connection connection,
      AuthenticationResult clientKeys,
      EpicSettings keySave,
      CommandError offlineInfo)
   {
      submitCallback.submit(request, connection, clientKeys, keySave, offlineInfo);
   }
   
   @Override
   protected String getLoginText()
   {
      return passwordField.getText().toString();
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      this.submitCallback = FragmentUtils.getCallback(this, PasswordSubmitter.class);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // getArguments must be non-null here, so the fragment has to be created with a bundle such
      // as the one newArguments returns.
      this.unmaskedUsername = getArguments().getBoolean("UnmaskedUsername", false);
   }

   @Override
   public void onViewCreated(
      View view,
      Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      this.passwordField = (EditText) view.findViewById(R.id.login_password);
      this.passwordField.requestFocus();
      this.passwordField.addTextChangedListener(inputWatcher);
      
      // When unmasked, the visible-password input type shows the text and turns off suggestions.
      // Otherwise a transformation masks each character.
      if (unmaskedUsername)
      {
         this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      }
      else
      {
         this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }

      TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

      // The layout may lack a subtitle view, and then no subtitle handling happens.
      if (subtitle != null)
      {
         int subtitleResourceId = getArguments().getInt("SubtitleMessage", 0);

         // A resource ID of 0 means no subtitle, so the view is hidden and its text cleared. A
         // missing format argument is formatted as "".
         if (subtitleResourceId != 0)
         {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(getString(subtitleResourceId, getArguments().getString("SubtitleFormatArgument", "")));
         }
         else
         {
            subtitle.setVisibility(View.GONE);
            subtitle.setText(null);
         }
      }
   }
}
