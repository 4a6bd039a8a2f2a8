/*
 * Single-answer input widget that edits one number as text, using signed numeric input and
 * optional decimals taken from the question. bindQuestion loads the first formatted answer, sizes
 * the length limit and re-attaches listeners. After that, each edit reports entered or cleared to
 * the ResponseHandler, and the keyboard Done action reports onDoneClicked. The
 * updatingProgrammatically flag, set during binding and by setReadOnly, silences both, so text
 * changed by code is not reported as user input.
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

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;

import app.alerts.core.LabDialogs;

import com.brivitra.clinical.flowsheets.dataentry.DecimalPlacesFilter;
import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.util.ArrayList;

public class FreeTextResponseView extends ScrollView implements ResponseView {

    private EditText editText;
    private ResponseHandler responseHandler;
    private boolean updatingProgrammatically;
    private TextWatcher textWatcher;

    public FreeTextResponseView(Context context) {
        this(context, null);
    }

    public FreeTextResponseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeTextResponseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), AppLayouts.free_text_response_view, this);

        editText = (EditText)findViewById(AppIds.free_text_input);

        LabDialogs.styleEditText(getContext(), this.editText);
    }

    /**
     * Input is always numeric and signed. A positive decimals count also allows a decimal point
     * and limits the digits after it with DecimalPlacesFilter, and the length filter caps the text
     * at maxLength.
     */
    private void applyInputFilters(int decimals, int maxLength) {
        if (decimals > 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength),
                    new DecimalPlacesFilter(decimals)
            });
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength)
            });
        }
    }

    /**
     * A call that is not read-only sets the flag that silences callbacks, and a read-only call
     * clears it. With clear set, the field also becomes focusable in touch mode right away.
     */
    @Override
    public void setReadOnly(boolean readonly, boolean clear) {
        this.updatingProgrammatically = !readonly;

        if (clear) {
            editText.setFocusableInTouchMode(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachListeners() {
        // Removing the previous watcher stops repeated binds from stacking watchers and reporting
        // each edit several times.
        if (this.textWatcher != null)
            editText.removeTextChangedListener(this.textWatcher);

        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (responseHandler != null && !updatingProgrammatically) {
                    if (charSequence.length() > 0) {
                        responseHandler.onAnswerEntered();
                    } else {
                        responseHandler.onAnswerCleared();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        editText.addTextChangedListener(this.textWatcher);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // A null key event means the action came from the soft keyboard rather than a
                // hardware key.
                if (keyEvent == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && !updatingProgrammatically) {
                        KeyboardUtils.hideKeyboard(getContext(), view);
                        if (responseHandler != null) {
                            responseHandler.onDoneClicked();
                        }

                        return true;
                    }
                }

                return false;
            }
        });

        // The field stays unfocusable until first touched, so binding does not pull focus or open
        // the keyboard. The touch listener enables focus and returns false so the touch is still
        // handled normally.
        editText.setFocusable(false);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editText.setFocusableInTouchMode(true);

                return false;
            }
        });
    }

    @Override
    public void bindQuestion(LabQuestion question) {
        String val = "";
        final int minLength = 15;
        int maxLength;

        if (question.isQuestionAnswered()) {
            val = question.getFormattedAnswers().get(0);
        }

        // The limit is at least 15 characters but never shorter than the stored answer, so the
        // length filter does not cut a long existing value. Example: a 20-character answer gives
        // 20, and an unanswered question gives 15.
        maxLength = val.length() > minLength ? val.length() : minLength;

        applyInputFilters(question.getDecimals(), maxLength);

        // The flag is raised so that the watcher from an earlier bind does not report this
        // setText.
        this.updatingProgrammatically = true;
        editText.setText(val);

        // Places the cursor at the end of the loaded text.
        editText.setSelection(val.length());

        attachListeners();

        this.updatingProgrammatically = false;
    }

    @Override
    public ArrayList<LabCodeItem> getResponses() {

        ArrayList<LabCodeItem> items = new ArrayList<>();
        String val = editText.getText().toString();

        if (!TextUtils.isEmpty(val)) {
            // The text serves as both code and name; empty text yields an empty list.
            items.add(new LabCodeItem(val, val));
        }

        return items;
    }

    @Override
    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public View getResponseView() {
        return this;
    }
}
