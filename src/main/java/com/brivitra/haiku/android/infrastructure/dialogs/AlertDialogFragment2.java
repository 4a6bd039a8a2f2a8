/*
 * Message dialog with a single OK button that reports its closing to a ResultListener found
 * through ActivityServiceLocator. The static Companion builds the dialog from a title and message
 * via AlertDialogFragment.createArguments and shows it under a tag.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import java.util.HashMap;

public final class AlertDialogFragment2 extends AlertDialogFragment<Object> {
	private HashMap viewCache;

	@Override
	protected void configureBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
				// Looks the listener up at click time rather than keeping a reference to it.
				ActivityServiceLocator.findCallback(AlertDialogFragment2.this, AlertDialogFragment2.ResultListener.class).onDialogClosed(AlertDialogFragment2.this);
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		// Cancelling the dialog, for example with back or a touch outside, reports the same
		// onDialogClosed call as pressing OK.
		ActivityServiceLocator.findCallback(this, AlertDialogFragment2.ResultListener.class).onDialogClosed(this);
	}

	public void clearViewCache() {
		HashMap hashMap = this.viewCache;
		// Empties the cache only when one exists; a null cache is left as it is.
		if (hashMap != null) {
			hashMap.clear();
			return;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cache is emptied after the base view teardown has run.
		clearViewCache();
	}

	public static final class Companion {

		private Companion() {
		}

		public final void showMessage(FragmentManager fm, String title, String message) {
			showMessageWithTag(fm, null, title, message);
		}

		public final void showMessageWithTag(FragmentManager fm, String tag, String title, String message) {
			AlertDialogFragment2 alertDialogFragment = new AlertDialogFragment2();
			Bundle args = AlertDialogFragment.createArguments(title, message);
			alertDialogFragment.setArguments(args);
			// A null tag falls back to the class name, so untagged dialogs all share one tag.
			alertDialogFragment.show(fm, tag == null ? AlertDialogFragment2.class.getName() : tag);
		}
	}

	public interface ResultListener {
		void onDialogClosed(AlertDialogFragment2 alertDialogFragment2);
	}

	/**
	 * Single shared entry point for the static show helpers.
	 */
	public static final Companion Companion = new Companion();
}
