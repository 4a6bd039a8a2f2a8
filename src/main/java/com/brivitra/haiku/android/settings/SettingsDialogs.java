/*
 * The settings dialogs of the home drawer. The theme settings list the app's themes (ThemeColors)
 * with the one in use checked; choosing another saves it, rebuilds the activity in it and tells
 * the SettingsListener (onThemeChanged with recreate true). Closing the dialog without a change
 * tells it onSettingsClosed. Whether the theme's decorations may change is handed in by the caller
 * (ThemeDecorations).
 */
package com.brivitra.haiku.android.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import shared.core.ui.ThemeColors;

public final class SettingsDialogs {
    /**
     * Built from the class name. showThemeSettings and hideThemeSettings find the single theme
     * dialog through it.
     */
    private static final String THEME_TAG = SettingsDialogs.class.getName() + ".theme";

    public interface SettingsListener {
        void onThemeChanged(boolean recreate);

        void onSettingsClosed();
    }

    private SettingsDialogs() {
    }

    /**
     * The bound makes the host both a FragmentActivity, which gives the fragment manager, and a
     * SettingsListener, which the dialog casts its activity to. While a dialog with the tag exists
     * nothing is shown, so repeated calls open one dialog.
     */
    public static <A extends FragmentActivity & SettingsListener> void showThemeSettings(A host, boolean canChangeDecorations) {
        if (host.getSupportFragmentManager().findFragmentByTag(THEME_TAG) == null) {
            ThemeSettingsDialog dialog = new ThemeSettingsDialog();
            Bundle args = new Bundle();
            args.putBoolean("canChangeDecorations", canChangeDecorations);
            dialog.setArguments(args);
            dialog.show(host.getSupportFragmentManager(), THEME_TAG);
        }
    }

    public static <A extends FragmentActivity & SettingsListener> void hideThemeSettings(A host) {
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag(THEME_TAG);
        // instanceof is also false for null, so hiding with no dialog shown does nothing.
        // dismissAllowingStateLoss still works after the activity's state is saved.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public static class ThemeSettingsDialog extends DialogFragment {
        /**
         * Set before the dismiss that a theme change causes, so onDismiss can tell a change from a
         * plain close and does not also report onSettingsClosed.
         */
        private boolean changed;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The themes are listed by their resource entry names. checked stays -1 when the
            // selected theme is not in the list, and the dialog then shows no item checked.
            final int[] themes = ThemeColors.getThemes();
            String[] names = new String[themes.length];
            int checked = -1;
            int current = ThemeColors.getSelectedTheme(requireContext());
            for (int i = 0; i < themes.length; i++) {
                names[i] = getResources().getResourceEntryName(themes[i]);
                if (themes[i] == current) {
                    checked = i;
                }
            }
            // A final copy of the checked index, so the click listener can compare the tapped item
            // against it.
            final int selected = checked;
            return new AlertDialog.Builder(requireContext())
                    .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping the theme already in use only dismisses. changed stays
                            // false, so onDismiss reports onSettingsClosed.
                            if (which != selected) {
                                changed = true;
                                ThemeColors.setSelectedTheme(requireContext(), themes[which]);
                                // The steps run in order: save the theme, dismiss, tell the
                                // listener, then recreate. The activity is taken first so the
                                // listener call and recreate use it after the dialog is dismissed.
                                FragmentActivity activity = requireActivity();
                                dismissAllowingStateLoss();
                                ((SettingsListener) activity).onThemeChanged(true);
                                activity.recreate();
                            } else {
                                dismiss();
                            }
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // Also reached by back or a tap outside the dialog. The instanceof check skips the
            // call when the fragment has no activity or the activity is not a SettingsListener.
            if (!changed && getActivity() instanceof SettingsListener) {
                ((SettingsListener) getActivity()).onSettingsClosed();
            }
        }
    }
}
