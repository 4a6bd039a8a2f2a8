/*
 * Provides a free-text flowsheet row backed by an EditText that is inflated into the row's entry
 * content. inflateViews must run before the other methods, since it creates editText and
 * clearButton. Line breaks that are typed or pasted are stripped as the text changes, and
 * significance toggles the clear button. Every path that focuses the field goes through
 * collapseEditor, which here also raises the keyboard, and range and abnormal-value checks are
 * switched off.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

/**
 * This field is used for entry of free-text string values.
 */
public class TextEntryField extends FlowsheetEntryRow {

    /**
     * Both are set in inflateViews and are null until then.
     */
    private EditText editText;
    private View clearButton;

    public TextEntryField(EntryCallback callback, RowEntity row, ItemEntity item, UnitFormat defaultUnitFormat, ItemEntity item2, int selectedIndex, DateFormatter formatter, HaikuActivity parent, boolean canChange)
    {
        super(callback, row, item, defaultUnitFormat, item2, selectedIndex, formatter, parent, canChange);
    }

    @Override
    public String getValueText() {
        return recordedValue;
    }

    @Override
    public View getEntryView(boolean isRecorded) {
        // The same EditText is returned whether or not the value is recorded.
        return editText;
    }

    @Override
    public String getEnteredValue() {
        return editText.getText().toString();
    }

    @Override
    public ValueType getValueType() {
        return ValueType.String;
    }

    @Override
    public void expand()
    {
        super.expand();
        updateRowInfoText();
    }

    @Override
    protected void markSignificant()
    {
        super.markSignificant();
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshRow() {
        super.refreshRow();
        // Reloads the text from enteredValue, then focuses the field and, through collapseEditor,
        // shows the keyboard.
        editText.setText(enteredValue);
        editText.requestFocus();
        collapseEditor(editText);
    }

    @Override
    protected void clearSignificance()
    {
        super.clearSignificance();
        clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean validateRange() {
        // Free text has no numeric range, so range validation and abnormal flags are always off
        // for this row.
        return false;
    }

    @Override
    protected boolean isAbnormalValue(String value) {
        return false;
    }

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout container, FrameLayout popup) {
        super.inflateViews(inflater, container, popup);

        // The popup argument is replaced by the entry content view found in the container, so the
        // text field layout is inflated there.
        popup = container.findViewById(ViewIds.entryContent);

        inflater.inflate(LayoutIds2.dataEntryTextField, popup);
        clearButton = popup.findViewById(ViewIds.textEntryClear);

        // keep the parents from intercepting touches while the text is being touched
        editText = popup.findViewById(ViewIds.textEntryEdit);
        // On touch down the parent is asked not to intercept, so it can't take over a gesture that
        // starts in the text; touch up gives interception back. Returning false lets the EditText
        // still handle every event.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // if I got this action, make sure my parents don't ask for the click
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    editText.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // If I'm releasing the clicked view, then allow others clicks again.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    editText.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(this);

        // strip out any line breaks from the entered text
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // only do this if the text contains a line break
                if (charSequence.toString().contains("\r") || charSequence.toString().contains("\n"))
                {
                    // how many do we need to remove?
                    int removed = 0;
                    // Only the inserted range, from start to start + count, is scanned; the result
                    // positions the cursor below.
                    for (int i = start; i < start + count; i++)
                    {
                        if (charSequence.charAt(i) == '\r' || charSequence.charAt(i) == '\n')
                        {
                            removed++;
                        }
                    }

                    // remove them and update the cursor location
                    String stripped = charSequence.toString().replaceAll("[\r\n]", "");
                    // setText runs this watcher again, but the new text has no line breaks, so the
                    // nested call does nothing.
                    editText.setText(stripped);
                    // Example: pasting a, b, a line break, c, d at offset 3 gives start 3, count 5
                    // and removed 1, so the cursor lands at 7, just after the d.
                    editText.setSelection(start + (count - removed));

                    // if it was significant before, mark it again
                    if (TextEntryField.this.significant)
                    {
                        // markSignificant also makes the clear button visible again.
                        TextEntryField.this.markSignificant();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        super.onFocusChange(v, hasFocus);
        // Only the text field gaining focus triggers collapseEditor; losing focus is left to the
        // base handling.
        if (v.getId() == ViewIds.textEntryEdit && hasFocus) {
            collapseEditor(v);
        }
    }

    @Override
    public void showDefaultFocus()
    {
        // Posting defers the focus and selection to a later pass of the view's message queue
        // instead of running them at once.
        editText.post(new Runnable() {
            @Override
            public void run()
            {
                editText.requestFocus();
                // Puts the cursor after the last character.
                editText.setSelection(editText.length());
                collapseEditor(editText);
            }
        });
    }

    /**
     * Also shows the keyboard for the given view.
     */
    @Override
    public void collapseEditor(View v)
    {
        super.collapseEditor(v);
        // Every collapseEditor call in this class therefore also shows the keyboard for that view.
        showKeyboardFor(v);
    }
}
