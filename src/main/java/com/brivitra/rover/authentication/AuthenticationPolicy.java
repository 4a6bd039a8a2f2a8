/*
 * Answers the login screen's navigation questions from the session's configuration, with fixed
 * answers when there is no session. It never reports the session as expired.
 */
package com.brivitra.rover.authentication;

import app.config.Environment;

import com.brivitra.haiku.android.authentication.LoginPreferences;

public class AuthenticationPolicy implements LoginPreferences {
	private final Environment session;

	public AuthenticationPolicy(Environment session) {
		this.session = session;
	}
	
	/**
	 * @return the session
	 */
	private Environment getSession() {
		return session;
	}

	@Override
	public boolean isBackAllowed() {
		
		// Without a session, back is allowed; with one, the answer comes from remembersLastUser.
		return getSession() != null ? Environment.remembersLastUser(
				getSession(), true) : true;
	}

	@Override
	public boolean isCancelAllowed() {
		// Cancel is allowed only with a session whose displaysUserId check returns true.
		return getSession() != null ? Environment.displaysUserId(
				getSession(), false) : false;
	}

	@Override
	public boolean isSessionExpired() {
		return false;
	}
}
