/*
 * A modal spinner shown over an activity while work the user waits for runs. It is a dialog
 * fragment found again by its tag in the activity's fragment manager, so the static helpers can
 * show and hide it from any screen; showing it twice under one tag keeps one. Its view appears
 * only after a short delay, so quick work does not flash it. A fragment can register while its
 * work runs: the indicator stays until the last registered fragment unregisters, and attach shows
 * it again on a new activity for a fragment still registered.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BusyIndicator extends DialogFragment {
    public static final String TAG = "BusyIndicator";
    /**
     * How long the work may run before the indicator shows itself.
     */
    private static final long SHOW_DELAY_MS = 500;
    private static final Set<Fragment> registered = Collections.newSetFromMap(new WeakHashMap<>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reveal = () -> {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    };

    public BusyIndicator() {
        setCancelable(false);
    }

    public static void show(FragmentActivity activity) {
        show(activity, TAG);
    }

    public static void show(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (!manager.isStateSaved()) {
            try {
                // Runs a pending dismissal first, so the indicator it removes is not found by its tag.
                manager.executePendingTransactions();
                if (manager.findFragmentByTag(tag) == null) {
                    new BusyIndicator().showNow(manager, tag);
                }
            } catch (IllegalStateException executingTransactions) {
                // Shown from a fragment's lifecycle call while the manager runs its transactions:
                // added with the next commit instead.
                if (manager.findFragmentByTag(tag) == null) {
                    new BusyIndicator().show(manager, tag);
                }
            }
        }
    }

    public static void show(Fragment fragment) {
        show(fragment.getActivity(), TAG);
    }

    public static void show(Fragment fragment, String tag) {
        show(fragment.getActivity(), tag);
    }

    public static void showBusy(Fragment fragment) {
        show(fragment);
    }

    public static void hide(FragmentActivity activity) {
        dismissWithTag(activity, TAG);
    }

    public static void hide(Fragment fragment) {
        hide(fragment.getActivity());
    }

    public static void hideBusy(Fragment fragment) {
        hide(fragment);
    }

    public static void hideBusyIndicator(Fragment fragment) {
        hide(fragment);
    }

    public static void dismiss(Fragment fragment) {
        hide(fragment);
    }

    public static void dismiss(FragmentActivity activity) {
        hide(activity);
    }

    public static void dismiss(Fragment fragment, String tag) {
        dismissWithTag(fragment.getActivity(), tag);
    }

    public static void dismissWithTag(FragmentActivity activity, String tag) {
        if (activity == null) {
            return;
        }
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (shown instanceof DialogFragment) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    public static boolean isShowing(FragmentActivity activity) {
        return isShowingWithTag(activity, TAG);
    }

    public static boolean isShowing(FragmentActivity activity, String tag) {
        return isShowingWithTag(activity, tag);
    }

    public static boolean isShowingWithTag(FragmentActivity activity, String tag) {
        if (activity == null) {
            return false;
        }
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return shown != null && shown.isAdded() && !shown.isRemoving();
    }

    /**
     * Shows the indicator until the fragment unregisters (and no other is registered).
     */
    public static void register(Fragment fragment) {
        registered.add(fragment);
        show(fragment);
    }

    public static void unregister(Fragment fragment) {
        registered.remove(fragment);
        FragmentActivity activity = fragment.getActivity();
        for (Fragment other : registered) {
            if (other.getActivity() == activity) {
                return;
            }
        }
        hide(activity);
    }

    /**
     * Shows the indicator on the fragment's activity if the fragment is still registered.
     */
    public static void attach(Fragment fragment) {
        if (registered.contains(fragment)) {
            show(fragment);
        }
    }

    /**
     * Dismisses an indicator restored with the activity when no registered fragment is waiting.
     */
    public static void restore(FragmentActivity activity) {
        for (Fragment fragment : registered) {
            if (fragment.getActivity() == activity) {
                return;
            }
        }
        hide(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new ProgressBar(inflater.getContext());
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(reveal, SHOW_DELAY_MS);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(reveal);
        super.onStop();
    }
}
