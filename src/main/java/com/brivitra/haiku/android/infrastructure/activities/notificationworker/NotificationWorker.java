/*
 * A fragment without a view that an activity showing the notification indicator registers once
 * (register). refresh brings the indicator, which the activity draws in its app bar, up to date
 * with the notifications and badges; getInstance and find give the activity's worker, or null
 * when it registered none.
 */
package com.brivitra.haiku.android.infrastructure.activities.notificationworker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class NotificationWorker extends Fragment {
    private static final String TAG = NotificationWorker.class.getName();

    public static void register(FragmentActivity activity) {
        if (find(activity) == null) {
            activity.getSupportFragmentManager().beginTransaction().add(new NotificationWorker(), TAG).commitNowAllowingStateLoss();
        }
    }

    public static NotificationWorker getInstance(FragmentActivity activity) {
        return find(activity);
    }

    public static NotificationWorker find(FragmentActivity activity) {
        return (NotificationWorker) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    public void refresh() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}
