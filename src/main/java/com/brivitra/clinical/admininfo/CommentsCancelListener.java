/*
 * Handles the Cancel button of the comments dialog: hides the keyboard for the dialog's view,
 * clears the fragment's dialogView so onStop skips it, and cancels the dialog, leaving
 * adminInfo.comments unchanged.
 */
package com.brivitra.clinical.admininfo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CommentsCancelListener implements View.OnClickListener
{
    final CommentsDialogShowListener showListener;
    final DialogInterface dialog;

    CommentsCancelListener(CommentsDialogShowListener listener, DialogInterface dialog) {
        this.showListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final InputMethodManager imm = (InputMethodManager) showListener.clickListener.fragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(showListener.dialogView.getWindowToken(), 0);

        showListener.clickListener.fragment.dialogView = null;
        dialog.cancel();
    }
}
