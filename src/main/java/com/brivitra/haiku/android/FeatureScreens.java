/*
 * The feature screens the menus open: each feature's navigation details, by class name, registered
 * with NavigationDetails the first time a menu entry looks its screen up. A feature whose details
 * class is not part of the program is left out, and a key some code already registered keeps that
 * registration.
 */
package com.brivitra.haiku.android;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;

public final class FeatureScreens {
    private static final String[] DETAILS_CLASS_NAMES = {
            "com.brivitra.clinical.mar.MARNavigationDetails",
            "com.brivitra.clinical.mar.FeedingsNavigationDetails",
            "com.brivitra.clinical.blood.BloodNavigationDetails",
            "com.brivitra.clinical.mar.massimmunization.MassImmunizationNavigationDetails",
            "com.brivitra.clinical.flowsheets.FlowsheetsNavigationDetails",
            "com.brivitra.clinical.brain.BrainNavigationDetails",
            "com.brivitra.clinical.worklist.WorklistNavigationDetails",
            "com.brivitra.clinical.lab.orderinquiry.OrderInquiryNavigationDetails",
            "com.brivitra.clinical.orders.OrdersNavigationDetails",
            "com.brivitra.clinical.lab.collection.CollectionNavigationDetails",
            "com.brivitra.clinical.careplan.infrastructure.CarePlanNavigationTargetDetails",
            "com.brivitra.clinical.supplies.SuppliesNavigationDetails",
            "com.brivitra.clinical.notes.NotesNavigationDetails",
            "com.brivitra.clinical.devicefinding.DeviceFindingNavigationDetails",
            "com.brivitra.clinical.todolist.ToDoListNavigationDetails",
            "com.brivitra.clinical.admininfo.AdminInfoNavigationDetails",
            "com.brivitra.links.PatientLinksNavigationDetails",
            "com.brivitra.patientmanagement.patientlist.PatientListNavigationDetails",
            "com.brivitra.inbasket.InBasketNavigationDetails",
            "com.brivitra.links.UserLinksNavigationDetails",
            "com.brivitra.clinical.trackboard.TrackboardNavigationDetails",
            "com.brivitra.clinical.securechat.SecureChatNavigationDetails",
            "solberen.summary.PatientSummaryNavigationDetails",
            "solberen.summary.ResultsNavigationDetails",
            "solberen.summary.EncountersNavigationDetails",
    };

    private static boolean registered;

    private FeatureScreens() {
    }

    public static synchronized void registerAll() {
        if (registered) {
            return;
        }
        registered = true;
        for (String className : DETAILS_CLASS_NAMES) {
            NavigationDetails details;
            try {
                details = (NavigationDetails) Class.forName(className).newInstance();
            } catch (Exception | LinkageError e) {
                // The feature is not part of the program.
                continue;
            }
            if (NavigationDetails.forKey(details.getKey()) == null) {
                NavigationDetails.register(details);
            }
        }
    }
}
