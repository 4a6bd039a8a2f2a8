/*
 * An activity that keeps the task of a login screen's password field (the revealed password is
 * masked again when the task runs), handed over by the login fragment that owns the field.
 */
package com.brivitra.android.host.activity;

import com.brivitra.login.PasswordFieldTask;

public interface PasswordTaskHost {
    void setPasswordTask(PasswordFieldTask task);
}
