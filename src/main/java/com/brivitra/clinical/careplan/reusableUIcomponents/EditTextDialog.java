/*
 * Modal text-editing dialog that reports to a target fragment through onActivityResult, with the
 * text under the "EDITABLE_TEXT_VIEW" key. All options travel in the argument bundle built by
 * newInstance and are read back in onCreateDialog, while typing, and on pause and resume. Each
 * edit re-runs validation, which enables OK only for acceptable text, and the counter, which can
 * trim the text. OK and Cancel answer with the target request code. On pause the dialog either
 * sends the current text as a pended result or dismisses itself.
 */
package com.brivitra.clinical.careplan.reusableUIcomponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.KeyboardUtils;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextDialog extends DialogFragment {

    /**
     * Used only for pended results sent from onPause, so they can be told apart from OK and Cancel
     * results.
     */
    public static final int EDIT_TEXT_REQUEST_CODE = -987171383;
    private EditText editText;

    private void addTextWatcher(final boolean blankTextAllowed) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the trim that updateCounter makes with
                // setText, so both checks always see the final text.
                try {
                    String text = s.toString();
                    updateValidation(text, (AlertDialog) getDialog());
                    updateCounter(text);
                } catch (Exception e) {
                    // Errors while updating the dialog are ignored.
                }
            }

        });
    }

    private void updateValidation(String text, AlertDialog dialog) {
        final boolean blankTextAllowed = this.getArguments().getBoolean("Edit_Text_Dialog_Blank_Text_Allowed");
        final boolean validateSmartText = this.getArguments().getBoolean("Edit_Text_Dialog_Validate_Smart_Text");
        // OK needs blank text to be allowed or a non-empty trimmed text, so "  " counts as blank;
        // it is also disabled while the smart-text warning shows.
        boolean shouldBeEnabled = blankTextAllowed || !TextUtils.isEmpty(text.trim());

        TextView info = dialog.findViewById(ViewIds.smart_text_warning);
        if (validateSmartText && CarePlanUtils.isMasked(text)) {
            info.setVisibility(View.VISIBLE);
            info.setText(getContext().getString(StringIds.smart_text_warning));
            Drawable infoIcon = ViewHelper.getSizedDrawable(DrawableRes.warning_icon, null, AttrRes.warning_icon_size, AttrRes.warning_icon_size, getContext());
            info.setCompoundDrawables(infoIcon, null, null, null);
            shouldBeEnabled = false;
        } else {
            info.setVisibility(View.GONE);
        }

        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setEnabled(shouldBeEnabled);
    }

    /**
     * Options go into the argument bundle so they survive the fragment being recreated; these keys
     * must match the ones read back elsewhere in this class.
     */
    public static EditTextDialog newInstance(String initialText, String dialogTitle, int maxLength,
                                             boolean allowLineBreaks, String hint, boolean blankTextAllowed, boolean editingDisplayName,
                                             boolean allowPendOnPause, boolean countLineBreakAs2Chars, boolean validateSmartText, boolean
                                                     isCancellable) {
        EditTextDialog fragment = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("Edit_Text_Dialog_Initial_Text", initialText);
        args.putString("Edit_Text_Dialog_Dialog_Title", dialogTitle);
        args.putString("Edit_Text_Dialog_Hint", hint);
        args.putInt("Edit_Text_Dialog_Max_Length", maxLength);
        args.putBoolean("Edit_Text_Dialog_Blank_Text_Allowed", blankTextAllowed);
        args.putBoolean("Edit_Text_Dialog_Allow_Line_Breaks", allowLineBreaks);
        args.putBoolean("Edit_Text_Dialog_Editing_Display_Name", editingDisplayName);
        args.putBoolean("Edit_Text_Dialog_Allow_Pend_On_Pause", allowPendOnPause);
        args.putBoolean("Edit_Text_Dialog_Count_Line_Break_As_2_Chars", countLineBreakAs2Chars);
        args.putBoolean("Edit_Text_Dialog_Validate_Smart_Text", validateSmartText);
        args.putBoolean("Edit_Text_Dialog_Is_Cancellable", isCancellable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Preset for multi-line notes: line breaks and blank text allowed, an empty hint, not a
     * display name, pending on pause allowed, and not cancellable.
     */
    public static EditTextDialog newInstanceWithOptions(String initialText, String dialogTitle, int maxLength,
                                                        boolean countLineBreakAs2Chars, boolean validateSmartText) {
        EditTextDialog fragment = EditTextDialog.newInstance(initialText, dialogTitle, maxLength, true, "", true, false, true,
                countLineBreakAs2Chars, validateSmartText, false);
        return fragment;
    }

    private void returnPendedResult() {
        if (getTargetFragment() == null) {
            return;
        }
        Dialog dialog = getDialog();
        Bundle result = new Bundle();
        // Live text is sent only while the dialog is showing with an edit field; otherwise the
        // pended text is an empty string.
        if (dialog != null && dialog.isShowing() && editText != null) {
            result.putString("EDITABLE_TEXT_VIEW", editText.getText().toString());
        } else {
            result.putString("EDITABLE_TEXT_VIEW", "");
        }

        // Echoes the display-name flag so the receiver can tell which kind of text was pended.
        result.putBoolean("Edit_Text_Dialog_Editing_Display_Name", this.getArguments().getBoolean
                ("Edit_Text_Dialog_Editing_Display_Name"));
        Intent data = new Intent();
        DateTimeResultParser.putResultExtras(getContext(), data, result);
        getTargetFragment().onActivityResult(EDIT_TEXT_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    private void cancelResult() {
        if (getTargetFragment() == null) {
            return;
        }
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    private void confirmResult() {
        if (getTargetFragment() == null || editText == null) {
            return;
        }
        Intent data = new Intent();
        Bundle result = new Bundle();
        result.putString("EDITABLE_TEXT_VIEW", editText.getText().toString());
        DateTimeResultParser.putResultExtras(getContext(), data, result);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }

    private void selectSmartTextPlaceholder() {
        if (editText == null) {
            return;
        }
        // Posted so the selection is applied after pending work on the UI thread. With smart-text
        // validation on, the first "***" is selected, e.g. in "Goal: *** by" characters 6 to 9;
        // otherwise the cursor moves to the end.
        editText.post(new Runnable() {
            @Override
            public void run() {
                final boolean validateSmartText = EditTextDialog.this.getArguments().getBoolean
                        ("Edit_Text_Dialog_Validate_Smart_Text");
                int indexOfPlaceHolder = editText.getText().toString().indexOf("***");
                if (validateSmartText && indexOfPlaceHolder != -1) {
                    editText.setSelection(indexOfPlaceHolder, indexOfPlaceHolder + 3);
                } else {
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }

    private void setupEditText(int maxLength, boolean allowLineBreaks, String hint, String initialText,
                               boolean blankTextAllowed) {
        // The watcher is added before setText, so the initial text fires it while the dialog is
        // still being built; the watcher's try block absorbs that early call, and onResume runs
        // both checks again.
        addTextWatcher(blankTextAllowed);
        editText.setHint(hint);
        editText.setText(initialText);
        applyInputFilters(allowLineBreaks, maxLength);
    }

    private void applyInputFilters(boolean allowLineBreaks, int maxLength) {
        // Counts the filters first so the array is sized exactly; with no limit and line breaks
        // allowed, the field's existing filters are left as they are.
        int filterCount = 0;
        if (!allowLineBreaks) {
            filterCount++;
        }

        if (maxLength > 0) {
            filterCount++;
        }


        if (filterCount == 0) {
            return;
        }

        InputFilter[] filters = new InputFilter[filterCount];
        int filterIndex = 0;
        if (maxLength > 0) {
            filters[filterIndex++] = new InputFilter.LengthFilter(maxLength);
        }

        if (!allowLineBreaks) {
            filters[filterIndex] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source != null) {
                        String content = source.toString();
                        if (content.contains("\n")) {
                            return content.replaceAll("\n", "");
                        }
                    }
                    return null;
                }
            };
        }

        editText.setFilters(filters);
    }

    /**
     * Truncates text that reaches the maximum length and shows the limit message. When
     * "Edit_Text_Dialog_Count_Line_Break_As_2_Chars" is set, each line break counts as an extra character.
     */
    private void updateCounter(String text) {
        TextView counter = getDialog().findViewById(ViewIds.max_length_message);

        if (text == null || getArguments() == null) {
            counter.setVisibility(View.GONE);
            return;
        }

        int max_length = getArguments().getInt("Edit_Text_Dialog_Max_Length");
        boolean countLineBreakAs2Chars = getArguments().getBoolean("Edit_Text_Dialog_Count_Line_Break_As_2_Chars");

        if (max_length == 0 || (text.length() < max_length && !countLineBreakAs2Chars)) {
            counter.setVisibility(View.GONE);
            return;
        }

        if (countLineBreakAs2Chars) {
            Pattern pattern = Pattern.compile("\n");
            Matcher matcher = pattern.matcher(text);
            int matches = countMatches(matcher);
            if (text.length() + matches < max_length) {
                counter.setVisibility(View.GONE);
                return;
            }

            // Each newline takes one more character from the limit. With limit 5 and "ab\ncd"
            // (length 5, one newline) the count is 6, not under 5, so the limit becomes 4 and the
            // text is cut to "ab\n".
            max_length -= matches;
        }

        // Keeps max_length - 1 characters, e.g. 250 typed against a limit of 250 leaves 249. This
        // setText re-enters the watcher, which sees the shorter text and hides the counter; this
        // call then continues and shows it again.
        editText.setText(text.substring(0, max_length - 1));
        editText.setSelection(editText.getText().length());
        counter.setVisibility(View.VISIBLE);
        counter.setText(getContext().getString(StringIds.max_length_reached));
    }

    int countMatches(Matcher matcher) {
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every option is read from the arguments, so the dialog must be created through
        // newInstance; a missing bundle fails here.
        View content = getActivity().getLayoutInflater().inflate(LayoutIds.edit_text_dialog, null);
        Bundle args = this.getArguments();
        String initialText = args.getString("Edit_Text_Dialog_Initial_Text");
        String dialogTitle = args.getString("Edit_Text_Dialog_Dialog_Title");
        String hint = args.getString("Edit_Text_Dialog_Hint");
        int maxLength = args.getInt("Edit_Text_Dialog_Max_Length");
        boolean allowLineBreaks = args.getBoolean("Edit_Text_Dialog_Allow_Line_Breaks");
        final boolean blankTextAllowed = args.getBoolean("Edit_Text_Dialog_Blank_Text_Allowed");
        final boolean isCancellable = args.getBoolean("Edit_Text_Dialog_Is_Cancellable");

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setTitle(dialogTitle);
        builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmResult();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelResult();
                dialog.dismiss();
            }
        });

        // Unless blank text is allowed and the dialog is cancellable, this listener consumes Back
        // so it cannot close the dialog, and onShow also makes the fragment non-cancelable.
        if (!(blankTextAllowed && isCancellable)) {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        // Kept in a field because the watcher, filters, counter, selection and result methods all
        // act on it.
        editText = content.findViewById(ViewIds.edit_text);

        builder.setView(content);

        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // With no target fragment there is nowhere to send a result, so the dialog closes
                // as soon as it appears.
                if (getTargetFragment() == null) {
                    EditTextDialog.this.dismiss();
                    return;
                }
                if (!(blankTextAllowed && isCancellable)){
                    setCancelable(false);
                }
            }
        });

        setupEditText(maxLength, allowLineBreaks, hint, initialText, blankTextAllowed);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before either path so it does not stay open after a pause or
        // dismissal.
        if (editText != null) {
            KeyboardUtils.hideKeyboard(getContext(), editText);
        }

        final boolean allowPendOnPause = this.getArguments().getBoolean("Edit_Text_Dialog_Allow_Pend_On_Pause");

        // Without pending, a pause closes the dialog and the edit is lost.
        if (allowPendOnPause) {
            returnPendedResult();
        } else {
            this.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Both checks run again here because their first run, during onCreateDialog, came
            // before the dialog existed; this also restores the OK state and counter after a
            // pause.
            dialog.setCanceledOnTouchOutside(getArguments().getBoolean("Edit_Text_Dialog_Blank_Text_Allowed")
                    && getArguments().getBoolean("Edit_Text_Dialog_Is_Cancellable"));
            if (editText != null) {
                updateValidation(editText.getText().toString(), (AlertDialog) dialog);
                updateCounter(editText.getText().toString());
                selectSmartTextPlaceholder();
            }
        }
    }
}
