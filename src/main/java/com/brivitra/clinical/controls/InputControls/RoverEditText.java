/*
 * Compound field that inflates an EditText layered with required and recommended icons, and
 * forwards most text and input settings to that EditText. In numeric mode, the TextWatcher from
 * setChangeListener strips the locale separators, reformats the text through the locale settings
 * with grouping and at most decimalPlaces decimals, and reports the unformatted number. The same
 * watcher rolls the text back when an edit breaks the decimal or whole-number limits. Its
 * beforeTextChanged, onTextChanged and afterTextChanged share state through the watcher's fields,
 * so their order within one edit matters. isValid and updateIndicators apply the DataRequirement
 * to the current text.
 */
package com.brivitra.clinical.controls.InputControls;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.IntegerIds;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RoverEditText wraps an EditText together with indicator icons for required
 * and recommended fields.
 */
public class RoverEditText extends FrameLayout implements RequirementField {

    EditText editText;
    DataRequirement requirement;
    ImageView requiredIcon;
    ImageView recommendedIcon;
    AdminFieldType adminFieldType;

    /**
     * Locale settings that supply the grouping, decimal and range separators and the number
     * formatting.
     */
    private DateFormatter numberFormat;
    /**
     * Maximum number of digits after the decimal point. Both formatNumber and the rollback check
     * in beforeTextChanged use it.
     */
    private int decimalPlaces = 4;
    /**
     * Maximum number of digits before the decimal point. The default imposes no practical limit.
     */
    private int maxWholeNumber = Integer.MAX_VALUE;

    /**
     * Chains to the three-argument constructor, where all setup happens.
     */
    public RoverEditText(Context context) {
        this(context, null);
    }

    public RoverEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two- and three-argument constructors both run this body, so every instance is built the
     * same way.
     */
    public RoverEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //inflate the default edit text with the indicator image views layered on it
        LayoutInflater.from(context).inflate(LayoutIds.roverEditText, this);

        //extract the internal edit text for us to apply attributes onto
        editText = (EditText) findViewById(ResourceIds.roverEditTextInput);

        // Find the views for the required and recommended placeholder drawables
        requiredIcon = (ImageView) findViewById(ResourceIds.requiredIcon);
        // Both icons must exist in the inflated layout, because updateIndicators uses them without
        // null checks.
        recommendedIcon = (ImageView) findViewById(ResourceIds.recommendedIcon);

        // Move the cursor to the end whenever focus is gained.
        editText.setOnFocusChangeListener(getRoverOnFocusChangeListener());

        // Don't show a numeric keyboard by default
        setNumericInputType(false);

        // The application context must be the app's own Application subclass, or this cast fails.
        // setNumericInputType(false) ran before this line, which works because the text branch
        // never reads numberFormat.
        numberFormat = ((HaikuApplication)context.getApplicationContext()).getLocaleSettings();

        // Starts as None, so no icon shows until setRequirement is called.
        requirement = DataRequirement.None;
    }

    /**
     * Returns a listener to ensure that when the view gains focus, the cursor is set back to the end always.
     */
    private View.OnFocusChangeListener getRoverOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted to the view's queue, so the cursor is moved only after the current
                    // focus event has been handled.
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setSelection(editText.getText().length());
                        }
                    });
                }
            }
        };
    }

    /**
     * Formats a string with thousands separator and decimals that are limited by decimalPlaces field
     *
     * @param unformattedInput Unformatted number string with "." as decimal separator to format
     * @return A formatted number string from input with the locale specified separators
     */
    private String formatNumber(String unformattedInput) {
        // Empty input gives "". Input containing '-' is treated as a range: each side is formatted
        // on its own and the two are joined with the locale range separator.
        if (TextHelper.isEmptyText(unformattedInput)) {
            return "";
        }else {

            //Parse for a separator, if separator exist, it should be a range.
            String unformattedInputParts[] = unformattedInput.split("-");
            if (unformattedInputParts.length > 1) {
                return formatNumber(unformattedInputParts[0]) + numberFormat.getRangeSeparator() + formatNumber(unformattedInputParts[1]);
            } else {
                try {
                    double number = Double.parseDouble(unformattedInputParts[0]);
                    return numberFormat.formatNumber(number,true,decimalPlaces);
                } catch (NumberFormatException ex) {
                    // Parse failures, such as "1.2.3", become an IllegalStateException that no
                    // code here catches.
                    throw new IllegalStateException("Invalid format encountered");
                }
            }

        }
    }

    private boolean isNumericInput(){
        // Only the exact TYPE_CLASS_NUMBER value counts, so any added flag bit makes this false.
        // setNumericInputType(true) sets exactly that value.
        return editText.getInputType() == InputType.TYPE_CLASS_NUMBER;
    }

    private boolean isTextEmpty() {
        return TextHelper.isEmptyText(editText.getText().toString());
    }

    @Override
    public boolean isValid() {
        // Only Required fields can fail. Empty text fails, and numeric text that contains the
        // range separator fails, so a range such as 3-7 never satisfies a required number.
        if (requirement == DataRequirement.Required) {
            if (editText.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                // If this is a number input type, it is invalid if the text contains the range separator
                if (editText.getText().toString().contains(numberFormat.getRangeSeparator())) {
                    return false;
                }
            }
            return !isTextEmpty();
        }
        return true;
    }

    /**
     * Update the placeholder field colors based on the provided requirement.
     */
    @Override
    public void setRequirement(DataRequirement requirement) {
        // The icons are refreshed right away, since their visibility depends on both the
        // requirement and the text.
        this.requirement = requirement;
        updateIndicators();
    }

    public DataRequirement getDataRequirement(){
        return this.requirement;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner EditText is toggled, so the FrameLayout keeps its own enabled state.
        editText.setEnabled(enabled);
    }

    public void setText(String text) {
        // Text that TextHelper treats as empty is stored as "".
        if (!TextHelper.isEmptyText(text)) {
            editText.setText(text);
        }
        else {
            editText.setText("");
        }
        // The icons depend on whether the text is empty, so they are refreshed after every set.
        updateIndicators();
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void setFadingEdgeLength(int fadingEdgeLength) {
        editText.setFadingEdgeLength(fadingEdgeLength);
    }

    @Override
    public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
        editText.setHorizontalFadingEdgeEnabled(horizontalFadingEdgeEnabled);
    }

    public void setHorizontallyScrolling(boolean horizontallyScrolling) {
        editText.setHorizontallyScrolling(horizontallyScrolling);
    }

    public void setMaxLength(int maxLength) {
        // All filters are replaced, with the length filter at index 0 and the TextInputFilter at
        // index 1. afterTextChanged later overwrites index 0, so this order matters.
        InputFilter fArray[] = new InputFilter[2];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        fArray[1] = new TextInputFilter(getContext());
        editText.setFilters(fArray);
    }

    public void setGravity(int gravity) {
        editText.setGravity(gravity);
        // Only RIGHT adds padding, and every other gravity leaves the current padding as it is.
        if (gravity == Gravity.RIGHT)
        {
            editText.setPadding(0, 0, 16, 17);
        }
    }

    // getText() returns an Editable, so we need to transform to a String
    public String getText(){
        return editText.getText().toString();
    }

    public void clearEditorFocus(){
        editText.clearFocus();
    }

    /**
     * Merge the two checks for whether or not the placeholder drawable should be showing.
     */
    public void updateIndicators() {
        // The icons show only while the text is empty. Once anything is typed both become
        // INVISIBLE, which keeps their layout space.
        if (isTextEmpty()) {
            switch (getDataRequirement()) {
                case Required:
                    requiredIcon.setVisibility(View.VISIBLE);
                    recommendedIcon.setVisibility(View.INVISIBLE);
                    break;
                case Recommended:
                    requiredIcon.setVisibility(View.INVISIBLE);
                    recommendedIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    requiredIcon.setVisibility(View.INVISIBLE);
                    recommendedIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        else {
            requiredIcon.setVisibility(View.INVISIBLE);
            recommendedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setAdminFieldType(AdminFieldType adminFieldType) {
        this.adminFieldType = adminFieldType;
        if (adminFieldType == AdminFieldType.Comment) {
            editText.setLineSpacing(0,(float)1);
        }
    }

    public void setChangeListener(final ValueCallback callback) {
        // Each call adds another watcher instead of replacing the earlier one.
        editText.addTextChangedListener(new TextWatcher() {
            /** Tracks if the change is after the decimal point, in which case the number is not reformatted. **/
            private boolean afterDecimalPoint;

            /** Stored previous value, used to reset the editText with prior data **/
            private String previousText;

            /** This determines whether or not the text change should be due to an invalid input, such that when afterTextChanged
             * triggers, we wouldn't want to update the data or insert any further text. We then reset the data to the previous set
             * of digits, causing erasure. **/
            private boolean needsReset;

            //This tracks if the next change would be a deletion of a thousands separator
            private boolean deletingSeparator;

            // This tracks if a change to an AdminFieldType.Duration field containing a range separator should clear the field
            private boolean isDuration;

            @Override
            public void afterTextChanged(Editable editable) {
                // Restores the text captured in beforeTextChanged. The watcher is removed around
                // setText so the restore does not re-enter this method, and the callback is not
                // called for a rejected edit.
                if (needsReset) {
                    editText.removeTextChangedListener(this);
                    setText(previousText);
                    editText.setSelection(previousText.length());
                    editText.addTextChangedListener(this);
                }
                else if(isNumericInput()){
                    // Starts as "", so a cleared Duration field reports "".
                    String text = "";
                    // A duration change clears the field; otherwise the number is formatted with the thousands separator
                    // and limited decimal places
                    if (isDuration) {
                        editText.removeTextChangedListener(this);
                        setText("");
                        editText.addTextChangedListener(this);

                    }else {
                        // Grouping is removed before the decimal separator is converted. For
                        // example, with '.' grouping and ',' decimal, "1.234,5" becomes "1234,5"
                        // and then "1234.5", while the reverse order would delete the converted
                        // point.
                        text = editable.toString();
                        text = text.replace(numberFormat.getGroupingSeparator(), "");
                        text = text.replace(numberFormat.getDecimalSeparator(), ".");
                        // If there is a separator, then it should be removed ONLY if it is the beginning or end of the input
                        // if it's in the middle of the string, then it is doing a range such as 3-7
                        text = text.replace(numberFormat.getRangeSeparator(), "-");
                        // A dash at the start or end is a range still being typed and is stripped,
                        // so "5-" reports "5".
                        int indexOfDash = text.indexOf("-");
                        if (indexOfDash == 0 || indexOfDash == text.length() - 1) {
                            text = text.replace("-", "");
                        }
                        // While the user edits after the decimal point, the visible text is left
                        // as typed and only the normalized value is reported.
                        if (editable.length() > 0 && !afterDecimalPoint) {
                            // When a new character is inserted, we need remove the listener, set the new text,
                            // and then add it back
                            // Need to account for the new length of the text to place the selector
                            editText.removeTextChangedListener(this);
                            // The cursor position before reformatting is later shifted by the
                            // change in length.
                            int prevSelection = editText.getSelectionStart();
                            String formattedText = formatNumber(text);
                            // The backslash makes a separator such as '.' match literally instead
                            // of as a regex wildcard.
                            Pattern pat = Pattern.compile("\\" + numberFormat.getGroupingSeparator());
                            Matcher m = pat.matcher(formattedText);
                            // Each grouping separator counted here adds one to the length limit,
                            // because the separators are not digits the user typed.
                            int occurrencesOfThousandsSeparator = 0;
                            while (m.find()) {
                                occurrencesOfThousandsSeparator++;
                            }
                            // Account for thousands separator occurrences when setting max text length
                            editText.getFilters()[0] = new InputFilter.LengthFilter(getResources().getInteger(IntegerIds.maxNumericLength) + occurrencesOfThousandsSeparator);
                            setText(formattedText);
                            // Example with ',' grouping: typing 4 after "123" gives editable
                            // "1234" (length 4) with the cursor at 4. The formatted "1,234" has
                            // length 5, so 4 + 1 = 5, which reaches the end and is clamped to 5.
                            int newTextLength = prevSelection + (formattedText.length() - editable.length());
                            editText.setSelection(newTextLength < 0 || newTextLength >= formattedText.length()
                                    ? formattedText.length()
                                    : newTextLength);
                            // We need to move the selection cursor over one if we deleted a thousands position and
                            // the entered character remains after the thousands separator
                            if (deletingSeparator) {
                                // Steps one more place left and clears the flag, so the shift
                                // applies to this edit only.
                                editText.setSelection(editText.getSelectionStart() - 1);
                                deletingSeparator = false;
                            }
                            editText.addTextChangedListener(this);
                        }

                    }
                    // Reports the normalized text, with a '.' decimal and no grouping, even when
                    // reformatting was skipped.
                    callback.accept(text);
                }
                else {
                    // Non-numeric text is reported exactly as typed.
                    updateIndicators();
                    callback.accept(editable.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // Every edit resets the text color to black, which undoes any color passed to
                // setColor.
                editText.setTextColor(Color.BLACK);
                // Holds the characters about to be replaced. It is empty for a pure insertion and
                // a single grouping separator when the user deletes just that separator.
                CharSequence buffer = text.subSequence(start, count + start);
                deletingSeparator = numberFormat.getGroupingSeparator().equals(buffer.toString());
                isDuration = adminFieldType==AdminFieldType.Duration && buffer.length() != 0;
                // Reset when a character is inserted after the decimal point while the maximum number of
                // decimal places is already filled.
                int decimalIndex = text.toString().indexOf(numberFormat.getDecimalSeparator());
                if(isNumericInput()) {
                    // Example with decimalPlaces 4 and "1.2345": the point is at index 1 and 6 - 1
                    // = 5 = decimalPlaces + 1. An insertion (empty buffer) at start ≥ 2 is
                    // rejected, while inserting before the point or deleting is allowed.
                    if (decimalIndex != -1 &&
                            (text.length() - decimalIndex) == (decimalPlaces + 1) &&
                            start > text.length() - (decimalPlaces + 1) &&
                            buffer.toString().equals("")) {
                        needsReset = true;
                    } else {
                        needsReset = false;
                    }
                }else {
                    needsReset = false;
                }
                // True when the edit starts to the right of the decimal separator. onTextChanged
                // may also set it when the separator itself is typed at the end.
                afterDecimalPoint = decimalIndex != -1 &&
                        start > decimalIndex;

                // Snapshot used both to roll back in afterTextChanged and by the checks in
                // onTextChanged.
                previousText = text.toString();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Compute whether any change to the text should cause a reset or not
                CharSequence change = text.subSequence(start, start + count);


                // Reset if a second decimal point is entered
                if (adminFieldType != AdminFieldType.Comment &&
                    previousText.contains(numberFormat.getDecimalSeparator()) && change.toString().equals(numberFormat.getDecimalSeparator())) {
                    // This applies to every field except Comment, text fields included.
                    needsReset = true;
                }

                // The Duration reset only stays armed if the earlier text held a range separator.
                isDuration = isDuration && previousText.contains(numberFormat.getRangeSeparator());

                // && binds tighter than ||, so this is afterDecimalPoint || (the separator was
                // typed && it sits at the end).
                afterDecimalPoint = afterDecimalPoint || numberFormat.getDecimalSeparator().equals(change.toString()) && start == text.length() - 1;
                String textWithoutFormatting = text.toString().replace(numberFormat.getGroupingSeparator(), "");
                // Reset if our non formatted whole number grows past the bounds
                if (!textWithoutFormatting.contains(numberFormat.getDecimalSeparator())) {
                    // Example with maxWholeNumber 3: typing into "123" to make "1234" gives length
                    // 4 > 3 with count ≠ 0, so the edit is rolled back. Deletions (count 0) always
                    // pass, so an over-long value can still be shortened.
                    if (textWithoutFormatting.length() > maxWholeNumber && count != 0 && !change.toString().equals(numberFormat.getDecimalSeparator())) {
                        needsReset = true;
                    }
                } else if (textWithoutFormatting.contains(numberFormat.getDecimalSeparator())) {
                    try {
                        // The separator is split on literally, not as a regular expression
                        String[] split = textWithoutFormatting.split(Pattern.quote(numberFormat.getDecimalSeparator()), -1);
                        if (split.length > 0 && split[0].length() > maxWholeNumber && count != 0) {
                            needsReset = true;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // Nothing to check if the text cannot be split
                    }
                }
            }
        });
    }

    // This should allow for numbers only and also allow for using the decimal point
    public void setNumericInputType(boolean forNumber){
        //Note if the user overrides input type afterwards, this will break
        if (forNumber == true){
            // setRawInputType changes the input type without replacing the key listener. The
            // DigitsKeyListener then limits typing to the digits and the locale decimal separator.
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER); // Will only allow numbers
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789" + numberFormat.getDecimalSeparator())); // Will allow for using the decimal point
        }else {
            // Text mode also resets the filters through setMaxLength, which discards any numeric
            // length filter.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // Limit text input to a fixed maximum length
            setMaxLength(getResources().getInteger(IntegerIds.maxTextLength));
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    public boolean requestEditorFocus() {
        // Returns whether the inner EditText actually took focus.
        return editText.requestFocus();
    }

    public void setPlainTextInputType() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }
    public void setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
    }

    /**
     *
     * @param maxLimit - maximum number of digits before the decimal point that users will be able to enter
     *                   before the field is reset
     *
     * Background:
     *      This will set the maximum number of digits before the decimal point the user can
     *      enter. Typing more than this is essentially attempting to change the value of
     *      the entry past an acceptable bound. If this error occurs, the entry should be
     *      reset to the prior entered value.
     */
    public void setMaxWholeNumberLimit(int maxLimit) {
        // Only onTextChanged reads this limit, so it affects later edits and not text that is
        // already there.
        this.maxWholeNumber = maxLimit;
    }

    public void setColor(int color) {
        if (editText != null) {
            editText.setTextColor(color);
        }
    }

    public void setDecimalPlaces(int decimalPlaces) {
        // formatNumber and beforeTextChanged read this on each edit, so a change affects later
        // input only.
        this.decimalPlaces  = decimalPlaces;
    }
}
