/*
 * Binds a model's text value to an EditText, watching edits to mark the model modified and to
 * notify the value listener. refresh pushes the model value into the view with the watcher
 * detached, so text set by code does not reach onCancel through the watcher. The keyboard's Done
 * action sends the text to the value listener for matching, and focus changes update the field's
 * focused state.
 */
package com.brivitra.clinical.adi.view;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.barcode.scan.ScanView;
import app.donation.model.FieldModel;
import app.donation.model.FieldType;
import app.donation.model.LockState;

public class TextInputField extends BpamField<EditText> {

    private String text;

    private final TextWatcher textWatcher = new TextWatcher() {

        // A snapshot taken before each change. It is compared after the change so that edits which
        // leave the text unchanged are ignored.
        String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshRequiredIndicator();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only count this as a modification when the text really has changed
            if (!previousText.equals(editable.toString())) {
                if (!getFieldModel().isModified()) {
                    // Only the first real edit marks the model. Later edits skip this step but
                    // still call onCancel on the listener.
                    markModified();
                }

                getValueListener().onCancel();
            }
        }
    };

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setFocused(hasFocus);
        }
    };

    public TextInputField(BpamLayout layout, View container) {
        super(layout, container);
    }

    private void markModified() {
        getFieldModel().setModified(true);

        // In the EnabledLock state, a modification also calls onClear on the listener.
        if (getFieldModel().getLockState() == LockState.EnabledLock) {
            getValueListener().onClear();
        }
    }

    private void setTextSilently(String text) {
        // The watcher is removed around setText so this change does not trigger onCancel, and the
        // model is not marked modified by text that came from the model itself.
        getFieldView().removeTextChangedListener(textWatcher);
        getFieldView().setText(text);
        getFieldView().addTextChangedListener(textWatcher);
        refreshVisibility();
    }

    @Override
    public void refresh() {
        super.refresh();
        setTextSilently(getFieldModel().getValue());
    }

    public void setNumericInput(boolean numericInput) {
        getFieldView().setInputType(numericInput ? InputType.TYPE_CLASS_NUMBER :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public void onBind() {
        getFieldView().setText("");
    }

    @Override
    public void bind(FieldType fieldType, FieldModel model, ScanView valueListener) {
        // The model value is saved before the base bind and written into the view in
        // bindFieldContent.
        text = model.getValue();
        super.bind(fieldType, model, valueListener);
    }

    @Override
    protected void bindFieldContent() {
        getFieldView().setText(text);
        getFieldView().setSingleLine(true);
        getFieldView().setMaxLines(2);
        getFieldView().setHorizontallyScrolling(false);

        // Registration fields get a number-only keyboard. Other fields keep the layout's input
        // type unless setNumericInput is called.
        if (getFieldType() == FieldType.Registration) {
            setNumericInput(true);
        }
        getFieldView().setImeOptions(EditorInfo.IME_ACTION_DONE);
        getFieldView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true swallows the previous and next actions.
                if (actionId == EditorInfo.IME_ACTION_PREVIOUS
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    return true;
                }

                // Done passes the current text for matching. Returning false then lets the view's
                // default handling of the action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getValueListener().matchesEntry(getFieldType(),
                            getFieldView().getText().toString());
                }

                return false;
            }
        });

        getFieldView().addTextChangedListener(textWatcher);

        getFieldView().setOnFocusChangeListener(focusListener);

        getFieldView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch is consumed only when the parent takes it. Otherwise the EditText
                // handles it as usual.
                return forwardTouchToParent(motionEvent);
            }
        });
    }

    @Override
    protected boolean isRequiredField() {
        return TextUtils.isEmpty(getFieldView().getText());
    }
}
