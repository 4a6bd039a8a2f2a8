/*
 * Fragment whose only behaviour is to show the base class progress bar from onCreate, with a view
 * cache emptied whenever its view is destroyed.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Shows a progress bar as soon as it is created.
 */
public final class LoadingFragment extends BaseFragment<Object, Object> {
	private HashMap viewCache;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		showProgressBar();
	}

	public void clearViewCache() {
		HashMap hashMap = this.viewCache;
		if (hashMap != null) {
			hashMap.clear();
			return;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}
}
