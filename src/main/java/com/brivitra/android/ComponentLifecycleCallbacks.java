/*
 * Follows the application's activities: the one in front (resumed, until it stops), the last one that was, and
 * whether any is started (the app is in the foreground). When the last started activity stops, the app has gone to
 * the background, and when one starts again it is back in the foreground: each is told to the app's screens as a
 * local broadcast (the actions they listen for). One instance is registered per application, on first use.
 */
package com.brivitra.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ComponentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final WeakHashMap<Application, ComponentLifecycleCallbacks> INSTANCES = new WeakHashMap<>();

    private WeakReference<Activity> current = new WeakReference<>(null);
    private WeakReference<Activity> last = new WeakReference<>(null);
    private int started;
    private boolean changingConfigurations;

    private ComponentLifecycleCallbacks() {
    }

    public static synchronized ComponentLifecycleCallbacks getInstance(Application application) {
        ComponentLifecycleCallbacks callbacks = INSTANCES.get(application);
        if (callbacks == null) {
            callbacks = new ComponentLifecycleCallbacks();
            application.registerActivityLifecycleCallbacks(callbacks);
            INSTANCES.put(application, callbacks);
        }
        return callbacks;
    }

    public static ComponentLifecycleCallbacks forContext(Context context) {
        return getInstance((Application) context.getApplicationContext());
    }

    // The activity in front: resumed last and not stopped since (it stays while a screen it
    // started comes up); null while none is.
    public Activity getCurrentActivity() {
        return current.get();
    }

    public EpicHostActivity getCurrentHostActivity() {
        final Activity activity = current.get();
        return activity instanceof EpicHostActivity ? (EpicHostActivity) activity : null;
    }

    // The activity resumed last, even when it has since been paused.
    public Activity getLastActivity() {
        return last.get();
    }

    public boolean isInForeground() {
        return started > 0 || changingConfigurations;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && !changingConfigurations) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.brivitra.android.application.foreground"));
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        last = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        changingConfigurations = activity.isChangingConfigurations();
        if (started == 0 && !changingConfigurations) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.brivitra.android.application.background"));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (last.get() == activity) {
            last = new WeakReference<>(null);
        }
    }
}
