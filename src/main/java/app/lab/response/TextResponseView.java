/*
 * Collects a free-text lab answer of up to 2000 characters in one edit field and reports edits to
 * a ResponseHandler. bindQuestion loads the first formatted answer and then attaches a fresh text
 * watcher and an editor-action listener. Typing reports entered or cleared depending on whether
 * any text remains, and the keyboard's done action reports done. getResponses returns the text as
 * one item, or an empty list when the field is empty.
 */
package app.lab.response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.util.ArrayList;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.alerts.core.LabDialogs;

@SuppressWarnings("WeakerAccess")
public class TextResponseView extends ScrollView implements ResponseView {

    /**
     * The edit text that accepts input.
     */
    private EditText editText;

    /**
     * The listener that watches for the text to change. This must be held onto so it can be
     * removed from the edit text.
     */
    private TextWatcher textWatcher;

    /**
     * The handler notified of response changes.
     */
    private ResponseHandler responseHandler;

    /**
     * Flag which indicates suppression of editor and watcher callbacks.
     */
    private boolean suppressCallbacks;

    /**
     * Initializes a new instance of this view.
     */
    public TextResponseView(Context context) {
        this(context, null);
    }

    /**
     * Initializes a new instance of this view.
     */
    public TextResponseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initializes a new instance of this view.
     */
    public TextResponseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflate views.
        inflateViews();
    }

    /**
     * Attaches a text watcher and editor action listener to the edit text control.
     *
     */
    @SuppressLint("ClickableViewAccessibility")
    private void attachListeners() {

        // Remove the existing text watcher if there is one.
        if(textWatcher != null) {
            // bindQuestion calls this on every bind, so the previous watcher is removed first;
            // otherwise each edit would be reported once per earlier bind.
            editText.removeTextChangedListener(textWatcher);
        }

        // Create a new text watcher.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(responseHandler != null && !suppressCallbacks) {
                    // The handler hears every keystroke: any non-empty text reports entered, and
                    // deleting the last character reports cleared.
                    boolean hasText = s.length() > 0;
                    if(hasText) {
                        responseHandler.onAnswerEntered();
                    } else {
                        responseHandler.onAnswerCleared();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };

        // Attach the text watcher.
        editText.addTextChangedListener(textWatcher);

        // Attach the editor done listener.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Indicate that the event was consumed if the action ID is done.
                if(actionId == EditorInfo.IME_ACTION_DONE) {

                    // While callbacks are suppressed, the done action is not consumed and falls
                    // through to the editor's default handling.
                    if(!suppressCallbacks) {

                        // Dismiss the keyboard.
                        KeyboardUtils.hide(getContext(), v);

                        // Tell the response handler done was pressed.
                        if(responseHandler != null) {
                            responseHandler.onDoneClicked();
                        }

                        return true;
                    }
                }

                return false;
            }
        });

        // Disable focusable.
        editText.setFocusable(false);

        // The field starts non-focusable so it does not take focus on its own. The first touch
        // makes it focusable in touch mode, and returning false lets that touch continue so the
        // field then gains focus.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    /**
     * Handle view inflation.
     */
    private void inflateViews() {

        // Inflate the layout.
        inflate(getContext(), AppLayouts.textResponseView, this);

        // Get a reference to the edit text.
        editText = (EditText)findViewById(AppIds.responseEditText);

        // Style the edit text. Set the IME options, the input type and the length limit.
        LabDialogs.styleEditText(getContext(), editText);
        // Done is the IME action the editor action listener handles, and the length filter caps
        // input at 2000 characters, pasted text included.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
    }

    @Override
    public void bindQuestion(LabQuestion question) {

        // If no result is available, we want to show blank. Otherwise we want to display the
        // existing results.
        String currentText = "";
        // Only the first formatted answer is shown; an unanswered question shows an empty field.
        if(question.isQuestionAnswered()) {
            currentText = question.getFormattedAnswers().get(0);
        }

        // Set up the text edit without firing callbacks.
        suppressCallbacks = true;
        // Callbacks stay suppressed until the listeners are in place, so loading the saved text is
        // not reported as an edit.
        editText.setText(currentText);
        // Puts the caret at the end of the loaded text.
        editText.setSelection(currentText.length());

        // Attach listeners.
        attachListeners();
        suppressCallbacks = false;
    }

    @Override
    public ArrayList<LabCodeItem> getResponses() {

        // A text response only supports a single response.
        ArrayList<LabCodeItem> responses = new ArrayList<>();

        // Get the current text.
        String text = editText.getText().toString();

        // If there is no text, there is no answer, so return an empty
        // list. Otherwise, add the result to the list.
        if(!TextUtils.isEmpty(text)) {
            // The same text fills both fields of the item.
            responses.add(new LabCodeItem(text, text));
        }
        return responses;
    }

    @Override
    public void setResponseHandler(ResponseHandler handler) {
        responseHandler = handler;
    }

    @Override
    public void setReadOnly(boolean readOnly, boolean focus) {
        suppressCallbacks = !readOnly;

        // With focus set, the field becomes focusable at once instead of waiting for the first
        // touch.
        if(focus) {
            editText.setFocusableInTouchMode(true);
        }
    }

    @Override
    public View getResponseView() {
        return this;
    }
}
