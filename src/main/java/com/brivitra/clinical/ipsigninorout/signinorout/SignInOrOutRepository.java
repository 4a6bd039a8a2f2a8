/*
 * Runs the sign-in-or-out screen's commands on the signed-in session's connection.
 */
package com.brivitra.clinical.ipsigninorout.signinorout;

import android.app.Application;

import com.brivitra.clinical.ipsigninorout.ReassignBaseViewModel;

public final class SignInOrOutRepository extends ReassignBaseViewModel {
    public SignInOrOutRepository(Application application) {
        super(application);
    }
}
