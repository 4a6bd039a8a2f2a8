/*
 * Opens the comments dialog when the comments button is tapped, provided ensureConnected allows
 * it. The text field is capped at getCommentMaxLength, grows vertically up to a height limit, and
 * is prefilled from adminInfo.comments with the cursor at the end. The dialog's buttons are
 * created without handlers; CommentsDialogShowListener attaches them when it shows, and
 * CommentLengthWatcher keeps the limit notice current while typing.
 */
package com.brivitra.clinical.admininfo;

import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class CommentsClickListener implements View.OnClickListener
{
    final AdminInfoBaseFragment fragment;

    CommentsClickListener(AdminInfoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        if (!fragment.ensureConnected(true)) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostActivity());

        final View dialogView = fragment.getHostActivity().getLayoutInflater().inflate(LayoutIds.dialog_comments, null);
        builder.setView(dialogView);
        builder.setTitle(fragment.getString(AdminInfoStrings.comments_title));

        final EditText input = (EditText) dialogView.findViewById(AdminInfoIds.COMMENTS);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fragment.getCommentMaxLength())});
        input.requestFocus();

        final TextView warning = (TextView) dialogView.findViewById(AdminInfoIds.COMMENTSALERT);
        // The notice text embeds the limit; it starts hidden and is shown only when the prefilled
        // comment already fills the limit.
        warning.setText(fragment.getString(AdminInfoStrings.comments_limit_format, String.valueOf(fragment.getCommentMaxLength())));
        input.setMaxLines(Integer.MAX_VALUE);
        input.setHorizontallyScrolling(false);
        input.setVerticalScrollBarEnabled(true);

        // Set maxHeight of the EditText to 1/4 of the screen height
        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Skipped when the reported height is not positive; a 1920-pixel-tall display gives a
        // 480-pixel maximum.
        if (metrics.heightPixels > 0) {
            input.setMaxHeight(metrics.heightPixels / 4);
        }

        final View thisView = dialogView;
        // Registered on the fragment so onStop can hide the keyboard while the dialog is open; the
        // save and cancel listeners reset it.
        fragment.dialogView = thisView;

        warning.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(fragment.adminInfo.comments))
        {
            input.setText(fragment.adminInfo.comments);
            input.setSelection(input.getText().length());

            if (fragment.adminInfo.comments.length() == fragment.getCommentMaxLength()) {
                warning.setVisibility(View.VISIBLE);
            }
        }

        builder.setPositiveButton(fragment.getString(AdminInfoStrings.ok), null);
        builder.setNegativeButton(fragment.getString(AdminInfoStrings.cancel), null);

        final AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new CommentsDialogShowListener(this, dialog, input, thisView));
        input.addTextChangedListener(new CommentLengthWatcher(this, warning));

        dialog.show();
        fragment.showSoftKeyboard();
    }
}
