/*
 * Answers ID lookups against one MARSession: admins come from the cart's admin map, medications
 * from the session's med map, and admin describers are built from cart admins, with the last one
 * cached. It holds the activity and session it was created with, so the owner must replace it when
 * the session changes.
 */
package com.brivitra.clinical.mar.lookup;

import android.text.TextUtils;

import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.text.StringUtils;

class SessionLookup {

    private HaikuActivity context;
    private MARSession session;

    public SessionLookup(HaikuActivity context, MARSession session) {

        this.context = context;
        this.session = session;
    }

    public Admin findAdmin(String id) {

        // Empty or null IDs return null without touching the cart.
        if (!TextUtils.isEmpty(id)) {
            return session.getCart().getAdmins().get(id);
        }

        return null;
    }

    private AdminDescriber adminOrder;
    public AdminDescriber findAdminOrder(String id) {

        // Reuses the last describer when the given ID equals the order ID of its admin; otherwise
        // a new describer is built and replaces the cache.
        if (adminOrder != null && StringUtils.areEqual(id, adminOrder.getAdmin().getOrderID())) {
            return adminOrder;
        }

        Admin admin = session.getCart().getAdmins().get(id);
        if (admin != null) {
            adminOrder = new AdminDescriber(admin, context);
            return adminOrder;
        }

        return null;
    }

    public Medication findMedication(String id) {

        // Only null is screened here; an empty ID still goes to the map.
        if (id != null) {
            return session.getMeds().get(id);
        }

        return null;
    }
}
