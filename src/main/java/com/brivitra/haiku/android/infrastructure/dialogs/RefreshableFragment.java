/*
 * Fragment that passes refresh requests to a RefreshListener found when it attaches to an
 * activity, showing the base progress bar first.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Activity;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public class RefreshableFragment extends BaseFragment {
	private RefreshListener refresher;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onRefresh relies on this lookup, so a refresh must come after onAttach.
		refresher = ActivityServiceLocator.findCallback(this, RefreshListener.class);
	}

	@Override
	protected void onRefresh() {
		// Base refresh handling runs first, then the progress bar is shown and the listener is
		// notified.
		super.onRefresh();
		showProgressBar();
		refresher.onRefresh();
	}

	@Override
	public void showError(CommandError error) {
		super.showError(error);
	}

	@Override
	public void showProgressBar() {
		super.showProgressBar();
	}

	public interface RefreshListener {

		void onRefresh();
	}
}
