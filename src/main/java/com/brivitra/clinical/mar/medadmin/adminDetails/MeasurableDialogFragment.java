/*
 * Shows a modal dialog in which the user enters an amount and picks a unit for one measurable
 * field of an administration, then hands the result back to the fragment host. The detail travels
 * in the secure arguments set by newInstance. onCreateSecure reads it back, along with any amount,
 * unit and input text saved by onSaveInstanceStateSecure. onCreateDialog builds the views, and
 * onResume fills the input and spinner and wires their change listeners to the amount and unit
 * fields. Accept checks the bounds, and for one field type a time limit, before dismissing and
 * calling updateMeasurable with a new CategoryMeasurable; Cancel and the back key call
 * updateMeasurable(true, null, null) instead.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.DimenRes;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;
import app.core.graphics.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A modal prompt for measurement inputs administration details
 */
public class MeasurableDialogFragment extends NavigationAwareDialog<AdminDetailHost> implements IMarHost {

    /**
     * Tag under which the dialog is shown; MeasurableAdminView looks the dialog up by this tag so
     * it does not open a second copy.
     */
    public static final String TAG = MeasurableDialogFragment.class.getName();

    /**
     * Key of the serialized MeasurableAdminDetail in the secure arguments; onCreateSecure reads
     * the detail back under the same key.
     */
    static final String BUNDLE_KEY_MEASURABLE = "MeasurableDialogFragment.measurableAdminDetail";
    /**
     * Saved-state keys, written by onSaveInstanceStateSecure and read by onCreateSecure when the
     * dialog is re-created.
     */
    private static final String MEASURABLE_AMOUNT = "MeasurableDialogFragment.measurableAmount";
    private static final String MEASURABLE_UNIT = "MeasurableDialogFragment.measurableUnit";
    private static final String FORMATTED_MEASURABLE_AMOUNT = "MeasurableDialogFragment.formattedAmount";

    /**
     * Detail being edited, restored from the arguments in onCreateSecure; onCreateDialog and
     * onResume both dereference it, so they rely on that having run first.
     */
    private MeasurableAdminDetail measurableDetail;
    private MeasurableReferenceBox referenceBox;
    private ImageView warningIcon;
    private RoverEditText amountInput;
    private CategoryValueSpinner unitSpinner;
    /**
     * Raw amount text as last reported by the input's change listener; when it is empty or null,
     * onResume takes that as a first load and reads the amount from the admin.
     */
    private String amount;
    /**
     * Unit as last chosen in the spinner; it stays null until it is restored, read from the admin
     * or defaulted to the only option in onResume.
     */
    private CategoryValue unit;
    private LinearLayout warningLayout;
    /**
     * Input text saved at the last state save; onResume only checks whether it is null, to decide
     * whether the restored amount needs locale formatting.
     */
    private String formattedAmount;

    /**
     * Compose a dialog for prompting for measurement inputs administration details
     *
     * @param measurableDetail the detail that contains the administration information
     * @return the newly created dialog instance
     */
    public static MeasurableDialogFragment newInstance(MeasurableAdminDetail measurableDetail) {
        // The detail is stored serialized in the arguments so that onCreateSecure can read it
        // back, including after re-creation.
        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_KEY_MEASURABLE, measurableDetail);

        MeasurableDialogFragment dialog = new MeasurableDialogFragment();
        dialog.setSecureArguments(arguments);
        return dialog;
    }

    /**
     * Get the current MAR session
     *
     * @return the MAR session
     */
    @Override
    public MARSession getSession() {
        // Delegates to the host, so components working through IMarHost see the host's session.
        return getFragmentHost().getSession();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Set up dialog inflation
        AlertDialog.Builder builder;
        View content;
        AlertDialog alertDialog;

        FragmentActivity ctx = getActivity();
        builder = new AlertDialog.Builder(ctx);

        // Get the main dialog view
        content = LayoutInflater.from(ctx).inflate(MarLayouts.measurable_dialog, null);
        // Each lookup is cast straight to its control type, so the layout must provide every one
        // of these ids with the matching view class.
        referenceBox = (MeasurableReferenceBox) content.findViewById(MarIds.reference_box);
        warningIcon = (ImageView) content.findViewById(MarIds.status_icon);
        amountInput = (RoverEditText) content.findViewById(MarIds.edit_text);
        unitSpinner = (CategoryValueSpinner) content.findViewById(MarIds.category_spinner);
        warningLayout = content.findViewById(MarIds.warning_layout);

        //Configure the warning view
        warningLayout.setVisibility(View.GONE);
        TextView warningTitle = warningLayout.findViewById(MarIds.warning_title);
        TextView warningDescription = warningLayout.findViewById(MarIds.warning_description);
        warningDescription.setBackgroundColor(Color.TRANSPARENT);
        warningTitle.setText(MarStrings.measurable_warning_title);
        warningTitle.setTypeface(null, Typeface.BOLD);
        warningDescription.setText(MarStrings.measurable_warning_message);

        // A fresh, mutated copy of the drawable is tinted so the tint does not carry over to other
        // users of the same resource. This local shadows the warningIcon field inside this method;
        // the field still holds the status ImageView.
        Drawable warningIcon = ContextCompat.getDrawable(content.getContext(), AdminIconIds.warning_icon).getConstantState().newDrawable().mutate();
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's own
        // bounds, here a 60 by 60 pixel square.
        warningIcon.setBounds(0,0,60,60);
        ColorUtils.tintDrawable(warningIcon, content.getContext(), MarColorIds.warning_color);
        warningTitle.setCompoundDrawables(warningIcon,null, null, null);
        warningLayout.setBackground(ContextCompat.getDrawable(content.getContext(), AdminIconIds.warning_background));

        // Pre configure the control
        amountInput.setEnabled(true);
        amountInput.setNumericInputType(true);
        // This allows the text to be left justified when overflowing
        amountInput.setMaxLines(1);
        amountInput.setHorizontallyScrolling(true);
        amountInput.setHorizontalFadingEdgeEnabled(true);
        // The fade length is the item spacing dimension, truncated to whole pixels by the int
        // cast.
        amountInput.setFadingEdgeLength((int) getResources().getDimension(DimenRes.ItemSpacingRes));

        // Only PCA field types limit decimal places, taking the count from the admin's dosing
        // parameter for this field; other types keep the input's default.
        if (AdminFieldType.isPCAType(measurableDetail.getFieldType())) {
            amountInput.setDecimalPlaces(measurableDetail.getAdmin().getDosingParameter(measurableDetail.getFieldType()).getNumberOfDecimalPlaces());
        }

        amountInput.requestFocus();

        unitSpinner.setEnabled(true);

        // Set up the dialog
        builder.setView(content);

        AdminFieldType adminFieldType = measurableDetail.getFieldType();
        builder.setTitle(measurableDetail.getAdmin().adminFieldDisplayTitle(adminFieldType, ctx));

        // The null listener still creates the button. Its real click handler is installed in
        // onShow so the dialog can stay open when validation fails, which a builder listener would
        // not allow because the dialog closes after such a click.
        builder.setPositiveButton(getString(MarStrings.dialog_accept), null);
        builder.setNegativeButton(getString(MarStrings.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports true with no field type or value, the same signal that the back
                // key and the parse failure in onResume send.
                getFragmentHost().updateMeasurable(true, null, null);
            }
        });

        builder.setCancelable(true);
        alertDialog = builder.create();
        // Touching outside does nothing, so the dialog closes only through its buttons, the back
        // key or the parse failure path in onResume, and each of these notifies the host.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only the key-up of back is acted on, so one press dismisses and notifies the
                // host once; returning true consumes it, and every other key falls through to the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MeasurableDialogFragment.this.dismiss();
                    getFragmentHost().updateMeasurable(true, null, null);
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is showing, so the listener is
                // attached here; replacing it this way keeps the dialog open on invalid input.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Invalid bounds show the warning banner and leave the dialog open with
                        // the entered text intact.
                        if (!CategoryMeasurable.hasValidBounds(amount)) {
                            warningLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Field type value 8 also requires that the medication start plus the
                        // entered amount, in the chosen unit, falls before the limit checked by
                        // isWithinTimeLimit.
                        if (measurableDetail.getFieldType().getValue() == 8) {
                            if (!isWithinTimeLimit(amount, unit, measurableDetail.getAdmin().getMedication().getStartDate())) {
                                warningLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        // Dismisses first, then hands the host the field type and a new
                        // CategoryMeasurable built from the current amount and unit.
                        MeasurableDialogFragment.this.dismiss();
                        getFragmentHost().updateMeasurable(false, measurableDetail.getFieldType(), new CategoryMeasurable(amount, unit));
                    }
                });
            }
        });

        // Show the keyboard when the dialog opens
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return alertDialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        // The detail is read before any view work. savedInstanceState is non-null only on
        // re-creation, and then holds what onSaveInstanceStateSecure wrote.
        super.onCreateSecure(savedInstanceState);

        Bundle arguments = getSecureArguments();
        measurableDetail = (MeasurableAdminDetail) arguments.getSerializable(BUNDLE_KEY_MEASURABLE);
        if (savedInstanceState != null) {
            amount = savedInstanceState.getString(MEASURABLE_AMOUNT);
            unit = (CategoryValue) savedInstanceState.getSerializable(MEASURABLE_UNIT);
            formattedAmount = savedInstanceState.getString(FORMATTED_MEASURABLE_AMOUNT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // The locale settings serve both the initial display text and the re-formatting of a
        // restored amount.
        DateFormatter formatter = ((HaikuApplication) getActivity().getApplication()).getLocaleSettings();
        updateReferenceBox();

        String amountText;
        // Listeners and items are set again on every resume, replacing earlier ones; the input
        // listener keeps amount in step with typing and refreshes the status icon.
        amountInput.setRequirement(measurableDetail.getRequirement());
        amountInput.setAdminFieldType(measurableDetail.getFieldType());
        amountInput.setChangeListener(new ValueCallback() {
            @Override
            public void accept(Object obj) {
                amount = (String) obj;
                updateWarningVisibility();
            }
        });
        if (TextUtils.isEmpty(amount)) {
            // Initial load: form the admin check the measurable amount and use that
            AdminFieldType fieldType = measurableDetail.getFieldType();

            // amount keeps the admin's raw value for validation, while the input gets only the
            // first space-separated token of the localized display text; for example "5 mg" gives
            // "5", and a text with no space is used whole.
            amount = measurableDetail.getAdmin().getAmount(fieldType);
            // Only the number part of the display text goes into the input
            amountText = MeasurableLocalizer.getDisplayTextForMeasurable(measurableDetail.getAdmin().getMeasurable(fieldType), formatter).split(" ")[0];
        } else {
            // Restoring state from a re-creation - reload the previous amount
            amountText = amount;

            // When formattedAmount is null, the raw amount is parsed and run through the locale
            // number formatter; otherwise the raw amount goes back into the input unchanged. If
            // parsing fails, for example on "abc", the dialog dismisses, reports a cancel to the
            // host and clears the input.
            if (formattedAmount == null) {
                try {
                    amountText = formatter.formatNumber(Double.parseDouble(amountText));
                } catch (NumberFormatException ne) {
                    //shut down if amount can not be parsed
                    dismiss();
                    getFragmentHost().updateMeasurable(true, null, null);
                    amountText = "";
                }
            }
        }

        amountInput.setText(amountText);
        unitSpinner.setItems(measurableDetail.getOptions(), measurableDetail.getRequirement());
        unitSpinner.setAdminFieldType(measurableDetail.getFieldType());
        unitSpinner.setChangeListener(new ValueCallback() {
            @Override
            public void accept(Object obj) {
                unit = (CategoryValue) obj;
                updateWarningVisibility();
                // Show the keyboard again once a unit is picked
                MeasurableDialogFragment.this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });
        // Returning false lets the spinner still handle the touch; only the keyboard mode changes.
        unitSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hide the keyboard when the user interacts with the spinner
                MeasurableDialogFragment.this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                return false;
            }
        });

        // The unit falls back in order: the restored choice, then the admin's unit for this field,
        // then the only option if there is exactly one. With several options and no unit, the
        // spinner is given null.
        if (unit == null) {
            unit = measurableDetail.getAdmin().getUnit(measurableDetail.getFieldType());
        }

        if (unit == null && measurableDetail.getOptions().size() == 1) {
            unit = measurableDetail.getOptions().get(0);
        }

        unitSpinner.setSelection(unit);
        unitSpinner.setClearable(false);

        // Run once now so the status icon reflects the prefilled values before any edit.
        updateWarningVisibility();
    }

    /**
     * Adds the entered amount to start, in minutes for unit value "1", hours for "2" or days for
     * "3", and returns whether the result falls before the parsed limit date. Any other unit value
     * returns false, and so does an amount that is not a plain int, such as "1.5" or one past
     * Integer.MAX_VALUE. Example: start plus "30" with unit "1" is start plus 30 minutes, which is
     * before the limit, so the result is true.
     */
    private boolean isWithinTimeLimit(String isMinsHoursOrDays, CategoryValue minsHoursOrDays, Date start){
        Date limit;
        Calendar startTime = Calendar.getInstance();
        Calendar limitTime = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss-SSS-zzz");

        try {
            limit = simpleDateFormat.parse("9999-12-15-23-59-59-999-UTC");
            startTime.setTime(start);
            limitTime.setTime(limit);
        } catch (ParseException date) {
            // The pattern and the text are both constants, so a parse failure here does not come
            // from user input and is rethrown unchecked.
            throw new RuntimeException(date);
        }
        try {
            if (minsHoursOrDays == null) {
                return false;
            }
            if (minsHoursOrDays.getValue().equals("1")) {
                startTime.add(Calendar.MINUTE, Integer.parseInt(isMinsHoursOrDays));
                return startTime.before(limitTime);
            }
            if (minsHoursOrDays.getValue().equals("2")) {
                startTime.add(Calendar.HOUR, Integer.parseInt(isMinsHoursOrDays));
                return startTime.before(limitTime);
            }
            if (minsHoursOrDays.getValue().equals("3")) {
                startTime.add(Calendar.DATE, Integer.parseInt(isMinsHoursOrDays));
                return startTime.before(limitTime);
            }
        } catch (NumberFormatException n) {
            return false;
        }
        return false;
    }
    private void updateWarningVisibility() {
        boolean hasValidValue = measurableDetail.isValueValid(amount, unit);
        // The status icon is shown only when the detail accepts the current amount and unit pair,
        // and is hidden otherwise.
        if (hasValidValue) {
            warningIcon.setVisibility(View.VISIBLE);
        } else {
            warningIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the reference box content for the currently selected measurable item
     */
    private void updateReferenceBox() {
        // Reference items come from the detail; an empty list hides the box entirely rather than
        // showing it empty.
        ArrayList<ReferenceInfo> references = measurableDetail.getReferenceItems(getActivity());
        if (references.isEmpty()) {
            referenceBox.setVisibility(View.GONE);
        } else {
            referenceBox.setVisibility(View.VISIBLE);
            referenceBox.setReferenceInfo(references);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);
        // The raw amount, the shown text and the unit are all saved, so that onResume can tell a
        // re-creation from a first load.
        outState.putString(MEASURABLE_AMOUNT, amount);
        outState.putString(FORMATTED_MEASURABLE_AMOUNT, amountInput.getText());
        outState.putSerializable(MEASURABLE_UNIT, unit);
    }
}
