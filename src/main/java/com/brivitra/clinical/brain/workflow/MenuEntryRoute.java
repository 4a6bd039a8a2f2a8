/*
 * Navigates to a menu entry when performed. It wraps the entry at the Enabled access level into a
 * NavigationEvent, together with the enabled flag and the optional arguments. It then passes that
 * event as a NavigationEventCallback to the owner's routeDidFinish, without popping.
 */
package com.brivitra.clinical.brain.workflow;

import android.os.Bundle;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.util.AccessLevel;

public final class MenuEntryRoute extends WorkflowRoute {
    private final Bundle arguments;
    private final boolean enabled;
    private final MenuEntry menuEntry;

    public MenuEntryRoute(WorkflowRouteContext context, MenuEntry menuEntry, boolean enabled, Bundle arguments) {
        super(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(menuEntry, "menuEntry");
        this.menuEntry = menuEntry;
        this.enabled = enabled;
        // The arguments may be null, because they are never checked.
        this.arguments = arguments;
    }

    public void perform() {
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, new NavigationEventCallback(new NavigationEvent(new NavigationEntry(this.menuEntry, AccessLevel.Enabled), this.enabled, this.arguments)), false, 4, null);
    }

    /**
     * Bit 4 forces enabled to true and bit 8 forces arguments to null, ignoring the values passed
     * in; for example, mask 12 gives true and null. The marker is not used.
     */
    public MenuEntryRoute(WorkflowRouteContext context, MenuEntry menuEntry, boolean enabled, Bundle arguments, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, menuEntry, (mask & 4) != 0 ? true : enabled, (mask & 8) != 0 ? null : arguments);
    }
}
