/*
 * Hands bundles (picked dates and times, edited text, screen arguments) from one screen to
 * another without putting their contents into an Intent or argument Bundle that leaves the
 * process: the Intent or the fragment's arguments carry only a key into the in-memory store that
 * SecureFragment keeps. Reading gives an empty bundle when there is nothing to read.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;

public final class DateTimeResultParser {
    private static final String RESULT_KEY = "DateTimeResultParser.result";

    private DateTimeResultParser() {
    }

    public static void putResultExtras(Context context, Intent intent, Bundle result) {
        intent.putExtra(RESULT_KEY, SecureFragment.keep(result != null ? result : new Bundle()));
    }

    public static void attachExtras(Context context, Intent intent, Bundle extras) {
        putResultExtras(context, intent, extras);
    }

    public static void putExtras(Context context, Intent intent, Bundle extras) {
        putResultExtras(context, intent, extras);
    }

    public static Bundle getExtras(Intent intent) {
        Bundle result = intent != null ? SecureFragment.find(intent.getStringExtra(RESULT_KEY)) : null;
        return result != null ? result : new Bundle();
    }

    public static Bundle parse(Context context, Intent intent) {
        return getExtras(intent);
    }

    public static Bundle extractBundle(Context context, Intent intent) {
        return getExtras(intent);
    }

    public static Bundle getResultBundle(Context context, Intent intent) {
        return getExtras(intent);
    }

    public static Bundle parseBundle(Context context, Intent intent) {
        return getExtras(intent);
    }

    /**
     * Gives the fragment the bundle as its secure arguments (SecureFragment.getSecureArguments).
     */
    public static void applyArguments(Fragment fragment, Bundle arguments) {
        fragment.setArguments(SecureFragment.wrapArguments(fragment.getArguments(), arguments));
    }
}
