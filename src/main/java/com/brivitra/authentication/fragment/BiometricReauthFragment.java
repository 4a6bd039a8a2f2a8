/*
 * Biometric re-authentication screen built on the shared biometric fragment, supplying only the
 * reauthentication title and icon color and emptying its view cache whenever its view is
 * destroyed.
 */
package com.brivitra.authentication.fragment;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.brivitra.authentication.AuthColors;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.login.biometric.BaseBiometricFragment;

import java.util.HashMap;

/**
 * Fragment showing the fingerprint reauthentication experience.
 */
public final class BiometricReauthFragment extends BaseBiometricFragment
{
	@StringRes
	@Override
	public int getTitleResId() {
		return AuthStrings.reauthenticationTitle;
	}

	@ColorRes
	@Override
	public int getIconColorRes()
	{
		return AuthColors.iconColor;
	}

	private HashMap viewCache;

	@Override
	public void clearViewCache() {
		HashMap cache = this.viewCache;
		if(cache != null) {
			cache.clear();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}
}
