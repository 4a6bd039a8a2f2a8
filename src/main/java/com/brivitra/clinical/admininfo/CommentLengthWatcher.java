/*
 * Shows the limit notice only while the text length equals the fragment's getCommentMaxLength, and
 * hides it otherwise, including for empty text. Because the dialog's LengthFilter caps input at
 * that length, equality means the limit is reached.
 */
package com.brivitra.clinical.admininfo;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

class CommentLengthWatcher implements TextWatcher
{
    final CommentsClickListener clickListener;
    final TextView counterView;

    CommentLengthWatcher(CommentsClickListener listener, TextView view) {
        this.clickListener = listener;
        this.counterView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // With a limit of 500, 499 characters hide the notice and 500 show it. Any exception
            // in the check is swallowed and leaves visibility unchanged.
            if (!TextUtils.isEmpty(s.toString())) {
                if (s.toString().length() == clickListener.fragment.getCommentMaxLength()) {
                    counterView.setVisibility(View.VISIBLE);
                } else {
                    counterView.setVisibility(View.GONE);
                }
            } else {
                counterView.setVisibility(View.GONE);
            }
        } catch (Exception ex)
        { }
    }
}
