/*
 * Shows an alert with an optional title, an optional message and an OK button. showDialog builds
 * the arguments with createArguments and shows the fragment. onCreate copies the arguments into
 * fields, and onCreateDialog reads those fields.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog.Builder;

import com.brivitra.haiku.android.StringIds;

/**
 * Simple dialog box that displays a title, a message and an OK button.
 */
public final class SimpleDialog extends BaseDialogFragment {
	/**
	 * createArguments and onCreate share these keys, so they must stay in step.
	 */
	private static final String TITLE = "TITLE";
	private static final String MESSAGE = "MESSAGE";

	private CharSequence title;
	private CharSequence message;

	public static Bundle createArguments(
			CharSequence title,
			CharSequence message
			) {
		Bundle arguments = new Bundle();
		arguments.putCharSequence(TITLE, title);
		arguments.putCharSequence(MESSAGE, message);
		return arguments;
	}

	public static void showDialog(
			androidx.fragment.app.FragmentManager fragmentManager,
			String title,
			String message
			) {
		SimpleDialog dialog = new SimpleDialog();

		Bundle args = createArguments(
				title,
				message
				);

		dialog.setArguments(args);
		// The tag is the class's simple name, so every dialog shown this way uses the same tag.
		dialog.show(fragmentManager, SimpleDialog.class.getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		title = args.getCharSequence(TITLE);
		message = args.getCharSequence(MESSAGE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Builder builder = new Builder(getActivity());
		// A null title or message is simply not set, and the alert leaves that part out.
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		// A null click listener leaves OK with only the alert's default dismissal.
		builder.setPositiveButton(StringIds.ok, null);
		return builder.create();
	}
}
