/*
 * Shows a line of text next to an edit icon and lets the user change it in a modal EditTextDialog.
 * Clicking anywhere in the row opens the dialog, aimed at the fragment passed to
 * setTextChangeListener, and that fragment receives the outcome in onActivityResult. The view
 * never updates its own text from the dialog, so a new value appears only once setText is called.
 * Without a listener the click does nothing.
 */
package com.brivitra.clinical.careplan.reusableUIcomponents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import app.res.AttrRes;
import app.res.ColorResources;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.core.graphics.ColorUtils;

public class EditableTextView extends LinearLayout {
    /**
     * Set as the dialog's target request code; the dialog echoes it back on OK and Cancel so the
     * listener can recognise these results.
     */
    public static final int TEXT_EDIT_REQUEST_CODE = -1983508900;
    private TextView textView;
    private ImageView imageView;
    private BaseFragment textChangeListener;
    /**
     * Text kept from an earlier unfinished edit; when non-empty it is offered as the dialog's
     * starting text instead of the displayed text.
     */
    private String pendedText;

    public EditableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void showEditDialog() {
        if (textChangeListener == null) {
            return;
        }
        String dialogTitle = getContext().getString(StringIds.edit_text_dialog_title);
        String hintText = getContext().getString(StringIds.edit_text_dialog_hint);
        // Opened with a 250-character limit, no line breaks, blank text rejected, the display-name
        // flag set, pending on pause allowed, and not cancellable, so Back cannot close it.
        EditTextDialog editDialog = EditTextDialog.newInstance(getDialogInitialText(), dialogTitle, 250, false, hintText,
                false, true, true, false, false, false);
        editDialog.setTargetFragment(textChangeListener, TEXT_EDIT_REQUEST_CODE);
        editDialog.show(textChangeListener.getFragmentManager(), "EDITABLE_TEXT_VIEW");
    }

    private String getDialogInitialText() {
        return TextUtils.isEmpty(pendedText) ? getText() : pendedText;
    }

    public void initView() {
        // Inflating with attach set to true returns this view itself as root, so the click
        // listener covers the whole row.
        View root = LayoutInflater.from(getContext()).inflate(LayoutIds.editable_text_view, this, true);
        textView = root.findViewById(ViewIds.editable_text);
        imageView = root.findViewById(ViewIds.edit_icon);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
    }

    /**
     * Rebuilds from the plain string, so earlier styling is dropped and false removes a
     * strikethrough; the span covers only the text present now, so call this after setText.
     */
    public void setStrikethrough(boolean strikelined) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        if (strikelined) {
            spannableString.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // SRC_IN paints every opaque pixel of the icon with one color: a theme attribute when
        // enabled, a fixed color resource when disabled.
        if (enabled) {
            imageView.setImageResource(DrawableRes.edit_icon);
            int color = ColorUtils.getColorFromAttr(getContext(), AttrRes.edit_icon_color);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            imageView.setColorFilter(filter);
        } else {
            imageView.setImageResource(DrawableRes.edit_disabled_icon);
            int color = getContext().getResources().getColor(ColorResources.disabled_icon_color);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            imageView.setColorFilter(filter);
        }

        super.setEnabled(enabled);
    }

    public void setPendedText(String pendedText) {
        this.pendedText = pendedText;
    }

    public void setText(String val) {
        textView.setText(val);
    }

    public void setTextChangeListener(BaseFragment listener) {
        this.textChangeListener = listener;
    }
}
