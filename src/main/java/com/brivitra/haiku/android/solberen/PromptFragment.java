/*
 * Asks the user a prompt of the server before a patient's encounter is worked in: a dialog with
 * the prompt's title and message and one button per action (at most three). The chosen action goes
 * to the host activity, a PromptActionListener; cancelling a cancelable prompt finishes the work.
 * Without a prompt there is nothing to ask, and the encounter goes on (PromptEntity.NO_PROMPT with
 * its CONTINUE action).
 */
package com.brivitra.haiku.android.solberen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.PromptActionEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.PromptEntity;

public class PromptFragment extends DialogFragment {
    public interface PromptActionListener {
        void onPromptAction(@NonNull PromptEntity prompt, @NonNull PromptActionEntity action);

        void onError(@NonNull String errorMessage);

        void onFinished();
    }

    private static final String PROMPT = "PromptFragment.prompt";

    public static <A extends FragmentActivity & PromptActionListener> void show(A activity, Patient patient, Encounter encounter, PromptEntity prompt, boolean isCancelable) {
        if (prompt == null || prompt.Actions.isEmpty()) {
            activity.onPromptAction(PromptEntity.NO_PROMPT, PromptActionEntity.CONTINUE);
            return;
        }
        PromptFragment fragment = new PromptFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROMPT, prompt);
        fragment.setArguments(args);
        fragment.setCancelable(isCancelable);
        fragment.show(activity.getSupportFragmentManager(), PromptFragment.class.getName());
    }

    private PromptActionListener getListener() {
        return (PromptActionListener) requireActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PromptEntity prompt = (PromptEntity) requireArguments().getSerializable(PROMPT);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(prompt.Title)
                .setMessage(prompt.Message);
        final int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < prompt.Actions.size() && i < buttons.length; i++) {
            final PromptActionEntity action = prompt.Actions.get(i);
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getListener().onPromptAction(prompt, action);
                }
            };
            if (buttons[i] == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(action.Title, onClick);
            } else if (buttons[i] == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(action.Title, onClick);
            } else {
                builder.setNeutralButton(action.Title, onClick);
            }
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        getListener().onFinished();
    }
}
