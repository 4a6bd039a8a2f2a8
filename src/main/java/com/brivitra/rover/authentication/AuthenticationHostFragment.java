/*
 * Login settings screen that plugs in an AuthenticationPolicy, built from the given session, as
 * its login preferences.
 */
package com.brivitra.rover.authentication;

import app.config.Environment;

import com.brivitra.haiku.android.authentication.LoginPreferences;
import com.brivitra.haiku.android.authentication.LoginSettingsFragment;

public class AuthenticationHostFragment extends LoginSettingsFragment {
	@Override
	protected LoginPreferences createPreferences(Environment session) {
		return new AuthenticationPolicy(session);
	}
}
