/*
 * The patients the user opened most recently on this device, kept in the app's preferences as a
 * list of patient IDs, most recent first; opening a patient again moves it to the front.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RecentPatients {
    private static final String PREFERENCES = "RecentPatients";
    private static final String KEY = "PatientIDs";
    private static final String SEPARATOR = "\n";

    private RecentPatients() {
    }

    /**
     * Records the patient as the most recently opened one.
     */
    public static void add(Context context, String patientId) {
        if (TextUtils.isEmpty(patientId)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        List<String> ids = new ArrayList<>();
        String stored = preferences.getString(KEY, "");
        if (!TextUtils.isEmpty(stored)) {
            ids.addAll(Arrays.asList(stored.split(SEPARATOR)));
        }
        ids.remove(patientId);
        ids.add(0, patientId);
        preferences.edit().putString(KEY, TextUtils.join(SEPARATOR, ids)).apply();
    }
}
