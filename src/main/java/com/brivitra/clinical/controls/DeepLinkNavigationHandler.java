/*
 * A fragment that intercepts navigation events. For deep links it runs the default deep link
 * handling and shows a long toast; every other intent type goes to the base handler.
 */
package com.brivitra.clinical.controls;

import android.widget.Toast;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public class DeepLinkNavigationHandler extends BaseFragment {

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent e) {
        switch (e.getEntry().getKind()) {
            case DeepLink:
                // Run the default deep link handler
                e.dispatch(getHostActivity());
                // The toast appears after handleDefault and uses the host activity's base context,
                // so getHostActivity must be non-null at this point.
                Toast.makeText(getHostActivity().getBaseContext(), MessageStrings.deepLinkMessage, Toast.LENGTH_LONG).show();
               return true;

            // Other navigation type, allow the base handler to handle it
            default:
                return super.onNavigationChangeRequested(e);
        }
    }
}
