/*
 * Narrows the MAR host to work with one admin at a time. It uses a SingleAdminSession, opens
 * admins that are already in the cart directly, stops the side navigation from toggling and
 * ignores cart updates. Subclasses supply a title resource, which is also shown in a toast when a
 * deep link is redirected.
 */
package com.brivitra.clinical.mar;

import android.widget.Toast;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.SingleAdminSession;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public abstract class SingleAdminFragment extends MARHostFragment {

    private boolean singleAdmin;

    protected void onAdminSelected(String adminName) {

        // An admin already in the cart is opened directly; any other name falls back to the host's
        // own handling.
        Admin admin = getSession().getCart().getAdmins().get(adminName);

        if (admin != null) {
            openAdmin(adminName);
        } else {
            // Any other order goes through the checks before it is documented.
            openPreAdminFragment(adminName, null, null);
        }
    }

    protected void onSessionStarting() {
        // The flag is set before the parent starts the session, so it is already true for anything
        // that reads it during start-up.
        singleAdmin = true;
    }

    @Override
    public void onToggled(boolean sideNavToggled) {
        // Always passes false, whatever toggle was requested.
        super.onToggled(false);
    }

    public abstract int getTitleResource();

    protected void openFirstAdmin() {
        // Opens whichever admin the cart map yields first; an empty cart makes next() throw.
        openAdmin(getSession().getCart().getAdmins().entrySet().iterator().next().getKey());
    }

    /**
     * Opens the cart's admin of the order in its documentation page.
     */
    protected void openAdmin(String orderID) {
        Admin admin = getSession().getCart().getAdmins().get(orderID);
        openAdminDetail(orderID, admin == null ? null : admin.getInstantAdministered());
    }

    public void onCartUpdated() {
        // do nothing
    }

    @Override
    protected MARSession createSession(EpicSettings services) {
        return new SingleAdminSession(services);
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {

        boolean handled = super.onNavigationChangeRequested(event);

        // A deep link the parent did not handle is sent to the MAR home only while the cart holds
        // admins, and the toast shows the title resource to explain the redirect.
        if (!handled &&
                event.getEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink &&
                getSession().getCart().getAdmins().size() > 0) {

            event.cancel(getActivity());
            ((com.brivitra.clinical.components.activities.RoverPatientActivity) getActivity()).openMedicationAdministration();

            Toast.makeText(getContext(), getTitleResource(), Toast.LENGTH_LONG).show();

            return true;

        }

        return handled;
    }

    public void setSingleAdmin(boolean singleAdmin) {
        this.singleAdmin = singleAdmin;
    }

    public boolean getSingleAdmin() {
        return singleAdmin;
    }
}
