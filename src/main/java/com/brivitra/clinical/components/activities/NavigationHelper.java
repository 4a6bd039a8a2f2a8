/*
 * Checks whether a navigation event's deep-link target is the menu entry of the patient activity's
 * current menu item, and returns false when anything it needs is absent.
 */
package com.brivitra.clinical.components.activities;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationHelper {
    /** Whether the event's deep link targets the menu entry of the activity's current menu item. */
    public static final boolean isNavigatingToSameActivity(RoverPatientActivity roverPatientActivity, NavigationEvent navigationEvent) {
        Intrinsics.checkParameterIsNotNull(roverPatientActivity, "$this$isNavigatingToSameActivity");
        boolean sameEntry = false;
        // A null event, null extras, no TARGET_DEEP_LINK_ACTIVITY extra or no current menu item
        // all leave the result false.
        if (!(navigationEvent == null || navigationEvent.getExtras() == null)) {
            // The extra is cast to MenuEntry, so a value of another type under this key throws
            // ClassCastException.
            MenuEntry menuEntry = (MenuEntry) navigationEvent.getExtras().get("TARGET_DEEP_LINK_ACTIVITY");
            if (!(menuEntry == null || roverPatientActivity.getCurrentEntry() == null)) {
                NavigationEntry currentEntry = roverPatientActivity.getCurrentEntry();
                // The current menu item is read again after the null check above, so this branch
                // throws only if it became null between the two calls.
                if (currentEntry == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(currentEntry, "this.currentMenuItem!!");
                // Compared with ==, so both must be the same MenuEntry reference.
                if (menuEntry == currentEntry.getMenuEntry()) {
                    sameEntry = true;
                }
            }
        }
        return sameEntry;
    }

    /** Whether a page of the activity handles the event itself: a deep link into the page now shown. */
    public static boolean shouldInterceptNavigation(RoverPatientActivity roverPatientActivity, NavigationEvent navigationEvent) {
        return navigationEvent != null && navigationEvent.getUri() != null
                && isNavigatingToSameActivity(roverPatientActivity, navigationEvent);
    }
}
