/*
 * Shows a busy dialog whose single text caption is a string resource ID. The ID is kept in the
 * fragment arguments, so a recreated dialog still has it. Showing, dismissing and the showing
 * check all go through BusyIndicator's tag-based helpers. showProgressWithTag lets a caller choose
 * another tag, but dismissFromActivity and isShowing only look at the default tag.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;

/**
 * A progress dialog showing a text caption.
 */

public class TextProgressDialog extends BusyIndicator {

	public static void dismissFromFragment(Fragment fragment) {
		dismissFromActivity(fragment.getActivity());
	}

	public static void dismissFromActivity(FragmentActivity activity) {
		BusyIndicator.dismissWithTag(activity, "SaveProgressBarWithText");
	}

	public static boolean isShowing(FragmentActivity activity) {
		return BusyIndicator.isShowingWithTag(activity, "SaveProgressBarWithText");
	}

	public static void showProgressFromFragment(Fragment fragment, int captionId) {
		showProgress(fragment.getActivity(), captionId);
	}

	public static void showProgress(
			FragmentActivity activity,
			int captionId
	) {
		showProgressWithTag(activity, captionId, "SaveProgressBarWithText");
	}

	public static void showProgressWithTag(
			FragmentActivity activity,
			int captionId,
			String tag
	) {
		TextProgressDialog savingDialog = new TextProgressDialog();
		Bundle args = new Bundle();
		args.putInt("SavingDialogWithText.CAPTION_KEY", captionId);
		savingDialog.setArguments(args);
		// Unlike show, showNow commits at once. The dialog can therefore be found by its tag, for
		// example by isShowing, as soon as this returns.
		savingDialog.showNow(activity.getSupportFragmentManager(), tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(ResourceIds.saving_dialog_with_text, container, false);
		dialogView.setVisibility(View.INVISIBLE);

		TextView captionTextView = (TextView) dialogView.findViewById(ViewIds.saving_text);
		// The caption is read from the arguments rather than from a field, so a dialog recreated
		// by the framework shows the same text.
		captionTextView.setText(getArguments().getInt("SavingDialogWithText.CAPTION_KEY"));
		return dialogView;
	}
}
