/*
 * A fragment whose arguments stay in this process's memory instead of the argument Bundle that
 * Android writes out of the process, so patient data handed from screen to screen never leaves
 * the app: the argument Bundle carries only a key into that store. After the process is gone the
 * key finds nothing and getSecureArguments is empty. Subclasses create and save their state
 * through onCreateSecure and onSaveInstanceStateSecure.
 */
package com.brivitra.haiku.android.infrastructure.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SecureFragment extends Fragment {
    private static final String ARGUMENTS_KEY = "SecureFragment.arguments";
    private static final Map<String, Bundle> store = new HashMap<>();

    /**
     * Keeps the bundle in memory and returns the key that finds it again.
     */
    public static synchronized String keep(Bundle bundle) {
        String key = UUID.randomUUID().toString();
        store.put(key, bundle);
        return key;
    }

    /**
     * Drops every kept bundle (the session ended); keys handed out before find nothing.
     */
    public static synchronized void clearAll() {
        store.clear();
    }

    public static synchronized Bundle find(String key) {
        return key != null ? store.get(key) : null;
    }

    /**
     * Puts the secure arguments into the fragment's arguments as a key.
     */
    public static Bundle wrapArguments(Bundle current, Bundle secureArguments) {
        Bundle arguments = current != null ? current : new Bundle();
        arguments.putString(ARGUMENTS_KEY, keep(secureArguments != null ? secureArguments : new Bundle()));
        return arguments;
    }

    public static Bundle unwrapArguments(Bundle arguments) {
        Bundle secure = arguments != null ? find(arguments.getString(ARGUMENTS_KEY)) : null;
        // Arguments handed in plainly (a FragmentRequest's bundle) are the secure arguments too.
        return secure != null ? secure : arguments != null && !arguments.containsKey(ARGUMENTS_KEY) ? arguments : new Bundle();
    }

    public void setSecureArguments(Bundle arguments) {
        setArguments(wrapArguments(getArguments(), arguments));
    }

    public Bundle getSecureArguments() {
        return unwrapArguments(getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSecure(savedInstanceState);
    }

    /**
     * @param securePreviousState what onSaveInstanceStateSecure wrote, or null on a first start.
     */
    public void onCreateSecure(Bundle securePreviousState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceStateSecure(outState);
    }

    protected void onSaveInstanceStateSecure(Bundle outState) {
    }
}
