/*
 * The task a login screen hands its host for a password field whose text the user may reveal
 * (PasswordTaskHost, UserInteractionTaskRegistrar): when the host runs it, the field masks its
 * text again.
 */
package com.brivitra.login;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordFieldTask implements Runnable
{
    private final EditText passwordField;

    public PasswordFieldTask(EditText passwordField)
    {
        this.passwordField = passwordField;
    }

    @Override
    public void run()
    {
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
