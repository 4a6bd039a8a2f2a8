/*
 * Shared PIN pad screen with a masked PIN field, a title and subtitle, cancel and accept buttons,
 * and a keypad grid built from PinPadAdapter and PinPanelLayoutManager. Key presses arrive through
 * the adapter's Listener. They edit the field within the length limits and keep the accept button
 * and the keypad state in step. Subclasses set the initial texts in configureLabels; after
 * recreation, the texts, lengths and typed PIN come back from saved state instead. Cancel and
 * accept are passed on to the host's ChallengeCallbacks.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.AppDrawables;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeCallbacks;
import com.brivitra.haiku.android.authentication.multifactor.pin.PinPanelLayoutManager;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.view.BarcodeView;
import com.brivitra.haiku.android.authentication.BulletPasswordTransformationMethod;

/**
 * Provides a PIN pad UI.
 */
public abstract class PinBaseFragment<H extends ChallengeCallbacks> extends BaseFragment<Object, H> implements PinPadAdapter.Listener {

    /**
     * Each bundle key is prefixed with the class name, which keeps it apart from other keys in the
     * same bundles.
     */
    public final static String KEY_PREFIX = "" + PinBaseFragment.class.getName();
    public final static String KEY_TITLE = KEY_PREFIX + ".title";
    public final static String KEY_SUB_TITLE = KEY_PREFIX + ".subTitle";
    public final static String KEY_PIN_MIN_LEN = KEY_PREFIX + ".pinMinLen";
    public final static String KEY_PIN_MAX_LEN = KEY_PREFIX + ".pinMaxLen";
    public final static String KEY_PIN_VALUE = KEY_PREFIX + ".pinValue";
    public final static String KEY_CANCEL_BUTTON_TITLE = KEY_PREFIX + ".cancelButtonTitle";
    public final static String KEY_ACCEPT_BUTTON_TITLE = KEY_PREFIX + ".acceptButtonTitle";

    private TextView titleView;
    private TextView subTitleView;
    private TextView pinView;
    private Button cancelButton;
    private Button acceptButton;
    private RecyclerView pinPad;
    private Bundle savedState;
    /**
     * These defaults match createDefaultArguments; onCreateSecure overwrites them from the
     * arguments without clamping.
     */
    private int minLength = 4;
    private int maxLength = 20;

    public static Bundle createDefaultArguments() {
        return createArguments(4, 20);
    }

    public static Bundle createArguments(int minPinLen, int maxPinLen) {
        Bundle result = new Bundle();
        result.putInt(KEY_PIN_MIN_LEN, minPinLen);
        result.putInt(KEY_PIN_MAX_LEN, maxPinLen);
        return result;
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);

        // The bundle is held until onCreateView, because the views it restores into don't exist
        // yet at this point.
        this.savedState = savedInstanceState;
        minLength = getSecureArguments().getInt(KEY_PIN_MIN_LEN, 4);
        maxLength = getSecureArguments().getInt(KEY_PIN_MAX_LEN, 20);
    }

    /**
     * Sets the initial texts of the labels and buttons.
     */
    protected abstract void configureLabels();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.pinPadFragment, container, false);
        titleView = rootView.findViewById(ViewIds.pinTitle);
        subTitleView = rootView.findViewById(ViewIds.pinSubtitle);
        pinView = rootView.findViewById(ViewIds.pinValue);
        maskText(pinView);
        cancelButton = rootView.findViewById(ViewIds.pinCancelButton);
        acceptButton = rootView.findViewById(ViewIds.pinAcceptButton);
        pinPad = rootView.findViewById(ViewIds.pinPad);

        RelativeLayout parentContainer = rootView.findViewById(ViewIds.pinPadContainer);
        BarcodeView qrCodeView =
                new BarcodeView(this.getContext(), AppDrawables.barcodePin, BarcodeView.Type.BarcodePin);
        // Index 0 makes the barcode view the container's first child, so it is drawn beneath the
        // others.
        parentContainer.addView(qrCodeView, 0);

        // The state is restored once and the bundle is then cleared, so a later view recreation
        // without saved state runs configureLabels instead.
        if (savedState != null) {
            restoreState(savedState);
            savedState = null;
        } else {
            configureLabels();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new layout manager and adapter are attached on every resume. The digit keys start
        // disabled when the restored or typed PIN already has the maximum length.
        setupPad(pinPad, getPinText().length() < getMaxLength());
        updateAcceptState();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString(KEY_TITLE));
            setSubTitle(savedInstanceState.getString(KEY_SUB_TITLE));
            pinView.setText(savedInstanceState.getString(KEY_PIN_VALUE));

            // The minimum is set before the maximum, so it is clamped against the maxLength read
            // from the arguments; setMaxLength then keeps the maximum at least as large as the
            // minimum.
            setMinLength(savedInstanceState.getInt(KEY_PIN_MIN_LEN));
            setMaxLength(savedInstanceState.getInt(KEY_PIN_MAX_LEN));

            setCancelButtonText(savedInstanceState.getString(KEY_CANCEL_BUTTON_TITLE));
            setAcceptButtonText(savedInstanceState.getString(KEY_ACCEPT_BUTTON_TITLE));
        }
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle savedInstanceState) {
        super.onSaveInstanceStateSecure(savedInstanceState);

        // Texts are saved as they are shown, so restoreState brings back whatever labels the
        // subclass set without calling configureLabels.
        savedInstanceState.putString(KEY_TITLE, titleView.getText().toString());
        savedInstanceState.putString(KEY_SUB_TITLE, subTitleView.getText().toString());
        savedInstanceState.putInt(KEY_PIN_MIN_LEN, getMinLength());
        savedInstanceState.putInt(KEY_PIN_MAX_LEN, getMaxLength());
        savedInstanceState.putString(KEY_PIN_VALUE, getPinText().toString());
        savedInstanceState.putString(KEY_CANCEL_BUTTON_TITLE, cancelButton.getText().toString());
        savedInstanceState.putString(KEY_ACCEPT_BUTTON_TITLE, acceptButton.getText().toString());
    }

    @Override
    public void onDigit(CharSequence digit) {
        CharSequence pin = getPinText();
        // Digits beyond the maximum are dropped. Example with a maximum of 20: the 20th digit is
        // appended and disables the digit keys, which leaves only delete usable.
        if (pin.length() < getMaxLength()) {
            pinView.setText(String.format("%s%s", pin, digit));
            if (getPinText().length() >= getMaxLength()) disablePad();
        }
        updateAcceptState();
    }

    @Override
    public void onDelete() {
        CharSequence pin = getPinText();
        if (!TextUtils.isEmpty(pin)) {
            pinView.setText(pin.subSequence(0, pin.length() - 1));
            // pin still holds the text from before the deletion, so this fires when the field was
            // full and the keys were disabled; going from 20 digits down to 19 re-enables them.
            if (pin.length() >= getMaxLength()) enablePad();
        }
        updateAcceptState();
    }

    private void maskText(TextView textView) {
        textView.setTransformationMethod(new BulletPasswordTransformationMethod());
    }

    /**
     * Disables the digit buttons of the pin pad.
     */
    private void disablePad() {
        PinPanelLayoutManager pinPanelLayoutManager = (PinPanelLayoutManager) pinPad.getLayoutManager();
        pinPanelLayoutManager.disableInput();
    }

    /**
     * Reenables the pin pad layout manager
     */
    private void enablePad() {
        PinPanelLayoutManager pinPanelLayoutManager = (PinPanelLayoutManager) pinPad.getLayoutManager();
        pinPanelLayoutManager.enableInput();
    }

    private void setupPad(RecyclerView pinPad, boolean enabled) {
        // Three columns arrange the adapter's twelve keys in four rows.
        pinPad.setLayoutManager(new PinPanelLayoutManager(getContext(), 3, enabled));
        pinPad.setAdapter(new PinPadAdapter(this));
    }

    protected final int getMinLength() {
        return minLength;
    }

    protected void setMinLength(int value) {
        // Keeps the minimum between 4 and the smaller of 8 and maxLength: 2 becomes 4, 6 stays 6,
        // and 12 becomes 8.
        minLength = Math.min(Math.max(4, value), Math.min(8, maxLength));
    }

    protected final int getMaxLength() {
        return maxLength;
    }

    protected final void setMaxLength(int value) {
        // The result is never below minLength: 12 stays 12, and 25 stays 25.
        maxLength = Math.max(value, minLength);
    }

    /**
     * Called when the cancel button is clicked.
     * Notifies the host listener.
     */
    protected void onCancelClicked() {
        getFragmentHost().onChallengeCompleted();
    }

    /**
     * Called when the accept button is clicked.
     * Notifies the host listener.
     */
    protected void onAcceptClicked() {
        getFragmentHost().onChallengeFailed(getPinText().toString());
    }

    /**
     * Updates the accept button accordingly to the PIN text length.
     */
    protected void updateAcceptState() {
        // Example with a minimum of 4: three digits leave accept disabled, and the fourth enables
        // it.
        setAcceptEnabled(getPinText().length() >= getMinLength());
    }

    /**
     * Gets the PIN text.
     */
    protected final CharSequence getPinText() {
        // Reads the masked field directly; a transformation method changes only what is displayed,
        // so this returns the digits themselves.
        return pinView.getText();
    }

    /**
     * Set the text for the title label.
     */
    protected final void setTitle(String value) {
        titleView.setText(value);
    }

    /**
     * Set the text for the sub-title label.
     */
    protected final void setSubTitle(String value) {
        subTitleView.setText(value);
    }

    /**
     * Set the text for the accept button.
     */
    protected final void setAcceptButtonText(String value) {
        acceptButton.setText(value);
    }

    protected final String getAcceptButtonText() {
        return acceptButton.getText().toString();
    }

    /**
     * Set the text for the cancel button.
     */
    protected final void setCancelButtonText(String value) {
        cancelButton.setText(value);
    }

    protected void setAcceptEnabled(boolean value) {
        acceptButton.setEnabled(value);
    }

}
