/*
 * Handles the OK button of the comments dialog, reaching the fragment through
 * showListener.clickListener.fragment. It stores the edited text in adminInfo.comments, saves that
 * field at once and sets dirty when isSaveRequired says so. It then hides the keyboard, releases
 * the fragment's dialogView and dismisses the dialog.
 */
package com.brivitra.clinical.admininfo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CommentsSaveListener implements View.OnClickListener
{
    final CommentsDialogShowListener showListener;
    final DialogInterface dialog;

    CommentsSaveListener(CommentsDialogShowListener listener, DialogInterface dialog) {
        this.showListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // If reading the text throws, comments fall back to an empty string so the save still
        // runs.
        try {
            showListener.clickListener.fragment.adminInfo.comments = showListener.text.getText().toString();
        } catch (Exception ex) {
            showListener.clickListener.fragment.adminInfo.comments = "";
        }

        showListener.clickListener.fragment.saveField("COMMENTSKEY", true);
        if (showListener.clickListener.fragment.isSaveRequired()) {
            showListener.clickListener.fragment.dirty = true;
        }

        InputMethodManager imm = (InputMethodManager) showListener.clickListener.fragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(showListener.dialogView.getWindowToken(), 0);
        showListener.clickListener.fragment.dialogView = null;

        dialog.dismiss();
    }
}
