/*
 * Attaches the comments dialog's OK and Cancel handlers once it shows (builder buttons would
 * always dismiss): OK saves through CommentsSaveListener, Cancel closes through
 * CommentsCancelListener. Both reach the fragment through clickListener and read text and
 * dialogView.
 */
package com.brivitra.clinical.admininfo;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class CommentsDialogShowListener implements DialogInterface.OnShowListener
{
    final CommentsClickListener clickListener;
    final AlertDialog dialog;
    final EditText text;
    final View dialogView;

    CommentsDialogShowListener(CommentsClickListener listener, AlertDialog dialog, EditText text, View dialogView) {
        this.clickListener = listener;
        this.dialog = dialog;
        this.text = text;
        this.dialogView = dialogView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CommentsSaveListener(this, dialogInterface));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CommentsCancelListener(this, dialogInterface));
    }
}
