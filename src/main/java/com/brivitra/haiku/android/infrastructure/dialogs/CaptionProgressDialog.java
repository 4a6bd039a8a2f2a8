/*
 * Shows one fragment dialog with a caption and a progress bar under a fixed tag, and lets callers
 * update or close it through static methods that find it by that tag in the activity's support
 * fragment manager. showProgress stores the caption and progress in fields before showing the
 * dialog, and onCreateView copies those fields into the inflated views. The setters update the
 * fields and, once a view exists, the widgets as well. The fields are saved to and restored from
 * instance state, so a recreated dialog shows the last values. Every lookup uses the same tag
 * string, so changing it in one place breaks the others.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;

/**
 * A progress dialog with a caption and a progress bar.
 */

public class CaptionProgressDialog extends BusyIndicator {

	/**
	 * These defaults match the fallbacks in onCreate, so a dialog that has no caption or progress
	 * value starts empty and at zero.
	 */
	private String caption = "";
	private int progress = 0;

	public static void dismissFromFragment(Fragment fragment) {
		dismissFromActivity(fragment.getActivity());
	}

	public static void dismissFromActivity(FragmentActivity activity) {
		DialogFragment dialog = findDialog(activity);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Finds the instance of this dialog shown with the specified activity.
	 *
	 * @param activity The activity to scan for the dialog
	 * @return The dialog, or null if none is found
	 */
	private static CaptionProgressDialog findDialog(FragmentActivity activity) {
		// The result is null when the activity is null, when no fragment has the tag, or when the
		// tagged fragment is of another type. Callers treat all three cases as nothing to update.
		CaptionProgressDialog progressDialog = null;
		if (activity != null) {
			Fragment fragmentByTag = activity
					.getSupportFragmentManager().findFragmentByTag("SaveProgressBarWithCaption");
			if (fragmentByTag != null) {
				if (fragmentByTag instanceof CaptionProgressDialog) {
					progressDialog = (CaptionProgressDialog) fragmentByTag;
				}
			}
		}
		return progressDialog;
	}

	public static void setCaptionFromFragment(Fragment fragment, String caption) {
		setCaption(fragment.getActivity(), caption);
	}

	public static void setCaption(FragmentActivity activity, String caption) {
		CaptionProgressDialog progressDialog = findDialog(activity);
		if (progressDialog != null) {
			// The field is written even when there is no view yet. A later onCreateView then shows
			// the new caption, and the value is saved if the dialog is recreated.
			progressDialog.caption = caption;
			// getView is null before onCreateView has run or after the view is destroyed. In that
			// case only the field changes.
			View dialogView = progressDialog.getView();
			if (dialogView != null) {
				TextView captionTextView = (TextView) dialogView.findViewById(ViewIds.saving_caption);
				captionTextView.setText(caption);
			}
		}
	}

	public static void setProgressFromFragment(Fragment fragment, int progress) {
		setProgress(fragment.getActivity(), progress);
	}

	public static void setProgress(FragmentActivity activity, int progress) {
		CaptionProgressDialog progressDialog = findDialog(activity);
		if (progressDialog != null) {
			// Same pattern as setCaption: the field is set first, so a later onCreateView or saved
			// state picks up the value. The widget changes only if the view exists.
			progressDialog.progress = progress;
			View dialogView = progressDialog.getView();
			if (dialogView != null) {
				ProgressBar progressBar = (ProgressBar) dialogView.findViewById(ViewIds.saving_progress);
				progressBar.setProgress(progress);
			}
		}
	}

	public static void showProgressFromFragment(Fragment fragment, String caption, int progress) {
		showProgress(fragment.getActivity(), caption, progress);
	}

	public static void showProgress(
			FragmentActivity activity,
			String caption,
			int progress
	) {
		// Each call creates a new instance. Calling it twice without dismissing adds a second
		// fragment under the same tag, and findDialog returns only one of them.
		CaptionProgressDialog savingDialog = new CaptionProgressDialog();
		savingDialog.caption = caption;
		savingDialog.progress = progress;
		// show commits its transaction asynchronously, so a setCaption or setProgress made right
		// after this call may not find the dialog yet.
		savingDialog.show(activity.getSupportFragmentManager(), "SaveProgressBarWithCaption");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework rebuilds the fragment with the no-argument constructor, so the values
		// showProgress set on the old instance come back only from this saved state.
		if (savedInstanceState != null) {
			caption = savedInstanceState.getString("SavingDialogWithCaption.CAPTION_KEY", "");
			progress = savedInstanceState.getInt("SavingDialogWithCaption.PROGRESS_KEY", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(ResourceIds.saving_dialog_with_caption, container, false);
		dialogView.setVisibility(View.INVISIBLE);

		TextView captionTextView = (TextView) dialogView.findViewById(ViewIds.saving_caption);
		captionTextView.setText(caption);
		ProgressBar progressBar = (ProgressBar) dialogView.findViewById(ViewIds.saving_progress);
		progressBar.setProgress(progress);

		return dialogView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or restored dialogs fall back to an
		// empty caption and zero progress.
		outState.putString("SavingDialogWithCaption.CAPTION_KEY", caption);
		outState.putInt("SavingDialogWithCaption.PROGRESS_KEY", progress);
	}
}
