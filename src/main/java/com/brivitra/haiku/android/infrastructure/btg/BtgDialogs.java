/*
 * The dialogs of break-the-glass and the callback of a screen that opens a restricted record.
 * The reason dialog shows the server's message and its reasons; its confirm button works only once
 * a reason is chosen, and it hands the reason and comment to the BtgManager worker that showed it.
 * The refusal dialog shows why a record may not be opened; closing it tells the worker, or a host
 * that is a BtgCallback, that access was declined.
 */
package com.brivitra.haiku.android.infrastructure.btg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.communication.CommandError;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.StringIds;

import java.util.ArrayList;
import java.util.Arrays;

public final class BtgDialogs {
    /**
     * Argument keys under which the message and the reason list travel in each dialog's Bundle, so
     * a recreated dialog can rebuild itself from its arguments.
     */
    private static final String ARG_MESSAGE = "BtgDialogs.message";
    private static final String ARG_REASONS = "BtgDialogs.reasons";
    /**
     * Fragment tags the two dialogs are shown under, in the child fragment manager of whichever
     * fragment showed them.
     */
    static final String REASON_TAG = "BtgDialogs.ReasonDialog";
    static final String REFUSAL_TAG = "BtgDialogs.RefusalDialog";

    private BtgDialogs() {
    }

    /** Told how a break-the-glass check of a record ended; only onBtgOverride opens it. */
    public interface BtgCallback {
        void onBtgOverride();

        void onBtgDeclined();

        void onBtgCancelled();

        void onBtgError(CommandError error);
    }

    /** Tells the user the record may not be opened, with the server's message. */
    public static void showInappropriate(Fragment host, String message) {
        // The dialog is a child of the host, so when BtgManager's worker calls this, the worker is
        // the parent that RefusalDialog reports back to on dismiss.
        RefusalDialog dialog = new RefusalDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        dialog.show(host.getChildFragmentManager(), REFUSAL_TAG);
    }

    static void showReasons(Fragment worker, String message, GenericCategory[] reasons) {
        ReasonDialog dialog = new ReasonDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        // The array is copied into an ArrayList so it can be stored as a Serializable argument and
        // read back in onCreateDialog.
        args.putSerializable(ARG_REASONS, new ArrayList<>(Arrays.asList(reasons)));
        dialog.setArguments(args);
        dialog.show(worker.getChildFragmentManager(), REASON_TAG);
    }

    public static class ReasonDialog extends DialogFragment {
        private RadioGroup reasonGroup;
        private EditText commentInput;
        private ArrayList<GenericCategory> reasons;

        @Override
        @SuppressWarnings("unchecked")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read on every onCreateDialog, so a recreated dialog lists the same reasons in the
            // same order.
            reasons = (ArrayList<GenericCategory>) requireArguments().getSerializable(ARG_REASONS);
            LinearLayout content = new LinearLayout(requireContext());
            content.setOrientation(LinearLayout.VERTICAL);
            TextView messageView = new TextView(requireContext());
            messageView.setText(requireArguments().getString(ARG_MESSAGE));
            content.addView(messageView);
            reasonGroup = new RadioGroup(requireContext());
            for (int i = 0; i < reasons.size(); i++) {
                RadioButton button = new RadioButton(requireContext());
                // Ids start at 1 because RadioGroup uses -1 for no selection; a button's id minus
                // one is its reason's index, so the third reason gets id 3 and maps back to index
                // 2.
                button.setId(i + 1);
                button.setText(reasons.get(i).getTitle());
                reasonGroup.addView(button);
            }
            content.addView(reasonGroup);
            commentInput = new EditText(requireContext());
            commentInput.setHint(StringIds.btg_comment_hint);
            content.addView(commentInput);

            final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setTitle(StringIds.btg_title)
                    .setView(content)
                    .setPositiveButton(StringIds.btg_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // With no reasons, the reason id sent is an empty string; otherwise
                            // the confirm button stays disabled until a button is checked, so the
                            // index is at least 0.
                            GenericCategory reason = reasons.isEmpty() ? null : reasons.get(reasonGroup.getCheckedRadioButtonId() - 1);
                            getWorker().onReasonGiven(reason == null ? "" : reason.getValue(), commentInput.getText().toString());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            getWorker().onReasonCancelled();
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // The enabled state can only be set once the dialog is shown, because the
                    // button does not exist before then; with no reasons to choose from, confirm
                    // is enabled at once.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(reasons.isEmpty() || reasonGroup.getCheckedRadioButtonId() != -1);
                }
            });
            reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any check enables confirm; nothing here disables it again.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            });
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancel by the back key or a touch outside the dialog reports the same outcome as
            // the cancel button.
            super.onCancel(dialog);
            getWorker().onReasonCancelled();
        }

        private BtgManager.BtgFragment getWorker() {
            // The parent must be BtgManager's worker, since showReasons adds the dialog to the
            // worker's child fragment manager; any other parent makes this cast fail.
            return (BtgManager.BtgFragment) getParentFragment();
        }
    }

    public static class RefusalDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(StringIds.btg_refused_title)
                    .setMessage(requireArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Fragment parent = getParentFragment();
            // No outcome is reported while the activity is gone or being recreated, so a rotation
            // does not count as the user declining.
            if (getActivity() == null || getActivity().isChangingConfigurations()) {
                return;
            }
            // A refusal shown by the worker goes back to the worker, which reports it to its host;
            // one shown directly for a BtgCallback host tells that host. Any other parent hears
            // nothing.
            if (parent instanceof BtgManager.BtgFragment) {
                ((BtgManager.BtgFragment) parent).onRefusalSeen();
            } else if (parent instanceof BtgCallback) {
                ((BtgCallback) parent).onBtgDeclined();
            }
        }
    }
}
