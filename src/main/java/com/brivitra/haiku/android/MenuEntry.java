/*
 * The entries of the app's menus, each under the key that deep links, the server's menu settings
 * and the navigation details of its screen use. Besides the screens there are the entries that
 * are not screens: a deep link, leaving the patient, logging out, opening a patient and switching
 * between online and offline; their kind tells them apart. getDetails finds the screen that a
 * feature registered for the entry's key (NavigationDetails.register).
 */
package com.brivitra.haiku.android;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;

public enum MenuEntry {
    MedicationAdministration("mar", MenuEntryKind.Page),
    Feedings("feedings", MenuEntryKind.Page),
    BloodAdministration("blood", MenuEntryKind.Page),
    MassImmunization("massimmunization", MenuEntryKind.Page),
    Flowsheets("flowsheets", MenuEntryKind.Page),
    Brain("brain", MenuEntryKind.Page),
    Worklist("tasklist", MenuEntryKind.Page),
    OrderInquiry("orderinquiry", MenuEntryKind.Page),
    SpecimenCollection("specimencollection", MenuEntryKind.Page),
    AdminInfo("admininfo", MenuEntryKind.Page),
    Medications("medications", MenuEntryKind.Page),
    PatientSummary("patientsummary", MenuEntryKind.Page),
    Notifications("notifications", MenuEntryKind.Page),
    Schedule("schedule", MenuEntryKind.Page),
    DeepLink("deeplink", MenuEntryKind.DeepLink),
    ExitPatient("exitpatient", MenuEntryKind.ExitPatient),
    Logout("logout", MenuEntryKind.Logout),
    OpenPatient("openpatient", MenuEntryKind.OpenPatient),
    ApplicationSwitchOffline("switchoffline", MenuEntryKind.ApplicationSwitchOffline),
    ApplicationSwitchOnline("switchonline", MenuEntryKind.ApplicationSwitchOnline);

    public enum MenuEntryKind {
        Page,
        Action,
        DeepLink,
        ExitPatient,
        Logout,
        OpenPatient,
        ApplicationSwitchOffline,
        ApplicationSwitchOnline
    }

    private final String key;
    private final MenuEntryKind kind;

    MenuEntry(String key, MenuEntryKind kind) {
        this.key = key;
        this.kind = kind;
    }

    public String getKey() {
        return key;
    }

    public MenuEntryKind getKind() {
        return kind;
    }

    /**
     * The screen a feature registered for this entry, or null when none did.
     */
    public NavigationDetails getDetails() {
        return NavigationDetails.forKey(key);
    }

    /**
     * The entry with the key (case ignored), or null.
     */
    public static MenuEntry getFromKey(String key) {
        for (MenuEntry entry : values()) {
            if (entry.key.equalsIgnoreCase(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The entry that stands for a kind of navigation that is not a screen, or null for Page.
     */
    public static MenuEntry forKind(MenuEntryKind kind) {
        for (MenuEntry entry : values()) {
            if (entry.kind == kind && kind != MenuEntryKind.Page) {
                return entry;
            }
        }
        return null;
    }
}
