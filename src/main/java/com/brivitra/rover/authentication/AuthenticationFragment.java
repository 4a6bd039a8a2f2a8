/*
 * Login settings screen that uses AuthenticationPolicy for its preferences. After the base layout
 * is built, it hides the offline info view.
 */
package com.brivitra.rover.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.Environment;

import com.brivitra.haiku.android.login.BaseLoginSettingsFragment;
import com.brivitra.haiku.android.authentication.LoginPreferences;
import com.brivitra.rover.ViewResourceIds2;

public class AuthenticationFragment extends BaseLoginSettingsFragment {
	@Override
	protected LoginPreferences createPreferences(Environment session) {
		return new AuthenticationPolicy(session);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class must build the view first, since the offline info view is looked up
		// inside the view it returns.
		View v = super
				.onCreateView(inflater, container, savedInstanceState);
		
		// Hide the offline info view
		v.findViewById(ViewResourceIds2.offlineInfo).setVisibility(View.GONE);
		
		return v;
	}
}
