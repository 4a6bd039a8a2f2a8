/*
 * The supervising provider selection: a dialog listing the user's recent supervising providers (as
 * the department step returned them). The chosen one is kept for the session in
 * TempSupervisingProvidersInfoHolder. During the login (isLogin) the host hears the result, or
 * that the user skipped; from the home drawer it hears that the provider changed, or that the
 * dialog was dismissed. With no providers to choose from the dialog is not shown and the host
 * hears that it was dismissed for that reason.
 */
package com.brivitra.haiku.android.supervisingprovider;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.android.EpicApplication;
import com.brivitra.core.Record;

import java.util.Map;

public final class SupervisingProviderDialogs {
    /**
     * The department reply's result entry that asks for the selection ("1").
     */
    private static final String SELECTION_REQUIRED = "SupervisingProviderSelectionRequired";
    private static final String TAG = SupervisingProviderDialogs.class.getName();

    public interface SupervisingProviderListener {
        void onSupervisingProviderResult(boolean skipped);

        void onSupervisingProviderChanged(boolean providerSaveRequestSuccessful);

        void onSupervisingProviderDismissed(boolean dismissedDueToNotRecordBased);
    }

    private SupervisingProviderDialogs() {
    }

    public static boolean isSelectionRequired(Map<String, String> result) {
        return result != null && "1".equals(result.get(SELECTION_REQUIRED));
    }

    public static <A extends FragmentActivity & SupervisingProviderListener> void show(A host, Record[] providers, boolean isLogin, boolean allowSkip) {
        if (providers == null || providers.length == 0) {
            host.onSupervisingProviderDismissed(true);
            return;
        }
        FragmentManager fragmentManager = host.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            Bundle args = new Bundle();
            args.putSerializable("providers", providers);
            args.putBoolean("isLogin", isLogin);
            args.putBoolean("allowSkip", allowSkip);
            SelectionDialog dialog = new SelectionDialog();
            dialog.setArguments(args);
            dialog.show(fragmentManager, TAG);
        }
    }

    public static void hide(FragmentActivity host) {
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag(TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public static class SelectionDialog extends DialogFragment {
        private boolean answered;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Record[] providers = (Record[]) requireArguments().getSerializable("providers");
            String[] names = new String[providers.length];
            for (int i = 0; i < providers.length; i++) {
                names[i] = providers[i].getDisplayName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            select(providers[which]);
                        }
                    });
            boolean allowSkip = requireArguments().getBoolean("allowSkip");
            setCancelable(allowSkip);
            if (allowSkip) {
                builder.setNegativeButton(android.R.string.cancel, null);
            }
            return builder.create();
        }

        private void select(Record provider) {
            answered = true;
            EpicApplication.getInstance().getEpicSettings()
                    .sharedObject(TempSupervisingProvidersInfoHolder.class).setSelectedSupervisingProvider(provider);
            SupervisingProviderListener listener = (SupervisingProviderListener) requireActivity();
            if (requireArguments().getBoolean("isLogin")) {
                listener.onSupervisingProviderResult(false);
            } else {
                listener.onSupervisingProviderChanged(true);
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // Skipped or cancelled without a choice
            if (!answered && getActivity() instanceof SupervisingProviderListener) {
                answered = true;
                SupervisingProviderListener listener = (SupervisingProviderListener) getActivity();
                if (requireArguments().getBoolean("isLogin")) {
                    listener.onSupervisingProviderResult(true);
                } else {
                    listener.onSupervisingProviderDismissed(false);
                }
            }
        }
    }
}
