/*
 * Shows an order's name as the dialog title, with its collection instructions and order comment,
 * and hides either section when its text is empty. Callers pass the order through newArguments.
 * When the dialog is dismissed, a target fragment that implements DismissListener is told; the
 * link is set up in onAttach and cleared in onDetach.
 */
package com.brivitra.clinical.lab.sharedviews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.lab.model.LabOrder;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

public class LabOrderInfoDialog extends NavigationAwareDialog {
	private DismissListener listener;

	public interface DismissListener {
		void onDismissed();
	}

	/**
	 * The "order" key set here is the one onCreateDialog reads back.
	 */
	public static Bundle newArguments(LabOrder order) {
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		return args;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (getTargetFragment() != null && getTargetFragment() instanceof DismissListener) {
			listener = (DismissListener) getTargetFragment();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args == null) {
			// Missing arguments fail at once, but arguments without an order give a dialog with an
			// empty title and both sections hidden.
			throw new IllegalStateException("Required arguments were not passed to " + LabOrderInfoDialog.class.getName());
		}

		LabOrder order = (LabOrder) args.getSerializable("order");
		String title = "";
		String instructions = "";
		String comment = "";
		if (order != null) {
			title = order.getName();
			instructions = order.getCollectionInstructions();
			comment = order.getOrderComment();
		}

		LayoutInflater inflater = getHostActivity().getLayoutInflater();
		View v = inflater.inflate(AppLayouts.lab_order_info_dialog, null);
		TextView collectionTitle = (TextView) v.findViewById(AppIds.collection_instructions_title);
		TextView collectionInstructions = (TextView) v.findViewById(AppIds.collection_instructions);
		TextView commentTitle = (TextView) v.findViewById(AppIds.order_comment_title);
		TextView orderComment = (TextView) v.findViewById(AppIds.order_comment);

		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		builder.setView(v).setTitle(title);

		// Hide a section together with its title when there is nothing to show
		if (!TextUtils.isEmpty(instructions)) {
			collectionInstructions.setText(instructions);
		} else {
			collectionTitle.setVisibility(View.GONE);
			collectionInstructions.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(comment)) {
			orderComment.setText(comment);
		} else {
			commentTitle.setVisibility(View.GONE);
			orderComment.setVisibility(View.GONE);
		}

		// With a null click listener, the button only closes the dialog, and closing still ends in
		// onDismiss.
		builder.setPositiveButton(AppStrings.dialog_positive_button, null);
		setCancelable(true);

		return builder.create();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dropping the reference stops a dismissal after detach from calling back into the old
		// target fragment.
		listener = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// A dismissal with no listener, such as when no target fragment was set, is not reported.
		if (listener != null) {
			listener.onDismissed();
		}
	}
}
