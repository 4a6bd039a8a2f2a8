/*
 * Refuses deep-link navigation while the dialog is showing and tells the user so with a toast.
 * Other navigation goes to the base fragment's handling.
 */
package com.brivitra.clinical.components.dialogs;

import android.widget.Toast;

import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public class NavigationAwareDialog<Host> extends BaseDialogFragment<Host> {
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent rawEvent) {
        switch (rawEvent.getEntry().getKind()) {
            case DeepLink:
                // The event is cancelled before the toast is shown, and returning true reports the
                // event as handled.
                rawEvent.cancel(getHostActivity());
                Toast.makeText(getHostActivity().getBaseContext(), ComponentStrings.navigation_blocked, Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onNavigationChangeRequested(rawEvent);
        }
    }
}
