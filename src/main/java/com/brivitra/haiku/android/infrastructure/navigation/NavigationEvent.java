/*
 * A request to go to a navigation entry, with its extras and whether the new screen replaces the
 * current one. Listeners may cancel it (the activity then drops it) before the activity's
 * NavigationHost carries it out. Screens call cancel also abort, reject, markHandled or handleWith,
 * and dispatch also proceed, navigate, open or perform.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

import android.app.Activity;
import android.os.Bundle;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;

import java.io.Serializable;

public class NavigationEvent implements Serializable {
    private final NavigationEntry entry;
    private final boolean replace;
    private Bundle extras;
    private boolean consumed;

    public NavigationEvent(NavigationEntry entry, boolean replace, Bundle extras) {
        this.entry = entry;
        this.replace = replace;
        this.extras = extras;
    }

    public NavigationEntry getEntry() {
        return entry;
    }

    public MenuEntry getMenuEntry() {
        return entry.getMenuEntry();
    }

    public boolean shouldReplace() {
        return replace;
    }

    public Bundle getBundle() {
        return extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * True once a listener cancelled the event.
     */
    public boolean isConsumed() {
        return consumed;
    }

    /**
     * Drops the event: the activity does not carry it out.
     */
    public void cancel(Activity activity) {
        consumed = true;
    }

    /**
     * Has the activity carry the event out, unless it was cancelled.
     */
    public void dispatch(Activity activity) {
        if (!consumed && activity instanceof NavigationHost) {
            ((NavigationHost) activity).handleNavigation(this);
        }
    }

    // The other names the screens call cancel and dispatch by.

    public void abort(Activity activity) {
        cancel(activity);
    }

    public void reject(Activity activity) {
        cancel(activity);
    }

    public void markHandled(Activity activity) {
        cancel(activity);
    }

    public void handleWith(Activity activity) {
        cancel(activity);
    }

    public void proceed(Activity activity) {
        dispatch(activity);
    }

    public void navigate(Activity activity) {
        dispatch(activity);
    }

    public void open(Activity activity) {
        dispatch(activity);
    }

    public void perform(Activity activity) {
        dispatch(activity);
    }

    /**
     * The link of a deep-link event (its "DeepLink" extra), or null for any other event.
     */
    public android.net.Uri getUri() {
        if (extras == null) {
            return null;
        }
        Object link = extras.get("DeepLink");
        if (link instanceof com.brivitra.pushnotifications.deeplink.DeepLink) {
            String uri = ((com.brivitra.pushnotifications.deeplink.DeepLink) link).getUri();
            return uri == null ? null : android.net.Uri.parse(uri);
        }
        return null;
    }
}
