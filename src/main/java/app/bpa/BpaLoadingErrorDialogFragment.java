/*
 * Shows a BPA loading-error alert whose buttons report the user's choice to the parent fragment
 * through DialogCallback. newInstance stores the showContinue choice in the fragment arguments,
 * onCreate reads it back, and onCreateDialog uses it to pick the message and decide whether a
 * continue button exists. The callback is taken from the parent fragment in onAttach, so it must
 * be set before any button or cancel handler runs; every path calls dismiss after notifying.
 */
package app.bpa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;

/**
 * Dialog Fragment that indicates to the user that something went wrong while loading BPAs.
 */
public class BpaLoadingErrorDialogFragment extends NavigationAwareDialog {

    /**
     * Implemented by the parent fragment; onContinue comes only from the continue button, while
     * onDismiss comes from OK or a cancel.
     */
    public interface DialogCallback {
        void onContinue();
        void onDismiss();
    }

    private static String showContinueKey = "com.brivitra.clinical.bpa.bpaloadingerrordialogfragment.show_continue";

    private DialogCallback callback;
    private boolean showContinue;

    /**
     * Creates a new instance of {@link BpaLoadingErrorDialogFragment}.
     *
     * @param showContinue Should show a continue option.
     * @param <T> The {@link DialogCallback} must be also be a {@link Fragment}.
     * @return The new instance.
     */
    public static <T extends Fragment & DialogCallback> BpaLoadingErrorDialogFragment newInstance(boolean showContinue) {

        // The flag goes into the arguments bundle rather than a field so it is still there when
        // the framework recreates the fragment and onCreate runs again.
        Bundle bundle = new Bundle();
        bundle.putBoolean(showContinueKey, showContinue);

        BpaLoadingErrorDialogFragment fragment = new BpaLoadingErrorDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement DialogCallback or this cast throws; with no parent,
        // callback stays null and the button handlers would fail.
        callback = (DialogCallback) getParentFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onDismiss();
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            showContinue = bundle.getBoolean(showContinueKey);
        } else {
            // Without arguments the dialog falls back to the plain message with only the OK
            // button.
            showContinue = false;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(BpaStrings.title);
        builder.setCancelable(false);

        builder.setPositiveButton(BpaStrings.okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onDismiss();
                dismiss();
            }
        });

        // With showContinue true the dialog has two buttons, OK calling onDismiss and continue
        // calling onContinue; with false only OK is shown.
        if (showContinue) {
            builder.setMessage(BpaStrings.continueMessage);
            builder.setNegativeButton(BpaStrings.continueButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callback.onContinue();
                    dismiss();
                }
            });
        } else {
            builder.setMessage(BpaStrings.message);
        }

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed whenever the fragment pauses, without calling either callback
        // method.
        dismiss();
    }
}
