/*
 * The entries of the app's menus, each under the key that deep links, the server's menu settings
 * and the navigation details of its screen use (null where no screen names one). Besides the
 * screens there are the entries that are not screens: a deep link, leaving the patient, logging
 * out, opening a patient and switching between online and offline; their kind tells them apart.
 * getDetails finds the screen that a feature registered for the entry's key
 * (NavigationDetails.register).
 */
package com.brivitra.haiku.android;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.util.AccessLevel;

import java.util.LinkedHashMap;
import java.util.Map;

public enum MenuEntry {
    MedicationAdministration("mar", MenuEntryKind.ContentFragment),
    Feedings("feedings", MenuEntryKind.ContentFragment),
    BloodAdministration("blood", MenuEntryKind.ContentFragment),
    MassImmunization("massimmunization", MenuEntryKind.ContentFragment),
    Flowsheets("flowsheets", MenuEntryKind.ContentFragment),
    Brain("brain", MenuEntryKind.ContentFragment),
    Worklist("tasklist", MenuEntryKind.ContentFragment),
    OrderInquiry("orderinquiry", MenuEntryKind.ContentFragment),
    CarePlan("careplan", MenuEntryKind.ContentFragment),
    Supplies("supplies", MenuEntryKind.ContentFragment),
    Notes("notes", MenuEntryKind.ContentFragment),
    DeviceFinding("devicefinding", MenuEntryKind.ContentFragment),
    ToDoList("todolist", MenuEntryKind.ContentFragment),
    PatientLinks("patientlinks", MenuEntryKind.ContentFragment),
    PatientList("patientlist", MenuEntryKind.ContentFragment),
    InBasket("inbasket", MenuEntryKind.ContentFragment),
    UserLinks("links", MenuEntryKind.ContentFragment),
    Trackboard("trackboard", MenuEntryKind.ContentFragment),
    SecureChat("securechat", MenuEntryKind.ContentFragment),
    SpecimenCollection("specimencollection", MenuEntryKind.ContentFragment),
    AdminInfo("admininfo", MenuEntryKind.ContentFragment),
    Medications(null, MenuEntryKind.ContentFragment),
    PatientSummary("summary", MenuEntryKind.ContentFragment),
    Results("results", MenuEntryKind.ContentFragment),
    Encounters("encounters", MenuEntryKind.ContentFragment),
    Notifications(null, MenuEntryKind.ContentFragment),
    Schedule(null, MenuEntryKind.ContentFragment),
    DeepLink(null, MenuEntryKind.DeepLink),
    ExitPatient(null, MenuEntryKind.ExitPatient),
    Logout(null, MenuEntryKind.Logout),
    OpenPatient(null, MenuEntryKind.OpenPatient),
    ApplicationSwitchOffline(null, MenuEntryKind.ApplicationSwitchOffline),
    ApplicationSwitchOnline(null, MenuEntryKind.ApplicationSwitchOnline),
    Orders("orders", MenuEntryKind.ContentFragment);

    public enum MenuEntryKind {
        ContentFragment,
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
        FeatureScreens.registerAll();
        return NavigationDetails.forKey(key);
    }

    /**
     * The title of the entry's registered screen; the entry's name when the screen gives none.
     */
    public static String getTitle(MenuEntry entry, Context context, EpicSettings settings) {
        NavigationDetails details = entry.getDetails();
        int title = details != null ? details.getTitleResource() : 0;
        return title != 0 ? context.getString(title) : entry.name();
    }

    /**
     * The entry with the key (case ignored), or null.
     */
    public static MenuEntry getFromKey(String key) {
        for (MenuEntry entry : values()) {
            if (entry.key != null && entry.key.equalsIgnoreCase(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The entry that stands for a kind of navigation that is not a screen, or null for ContentFragment.
     */
    public static MenuEntry forKind(MenuEntryKind kind) {
        for (MenuEntry entry : values()) {
            if (entry.kind == kind && kind != MenuEntryKind.ContentFragment) {
                return entry;
            }
        }
        return null;
    }

    /**
     * How far the user may use the entry's screen: as its registered screen requires, and
     * Unavailable when no feature registered one.
     */
    public AccessLevel getAccessibility(EpicSettings settings) {
        NavigationDetails details = getDetails();
        return details != null ? details.getAccessLevel(settings) : AccessLevel.Unavailable;
    }

    /**
     * The screens the user can reach from the patient's chart (patientContext) or from the user's
     * own menu, in menu order, each with its access; unavailable ones are left out.
     */
    public static Map<MenuEntry, AccessLevel> getAccessibleMenus(EpicSettings settings, boolean patientContext) {
        Map<MenuEntry, AccessLevel> menus = new LinkedHashMap<>();
        for (MenuEntry entry : values()) {
            NavigationDetails details = entry.getDetails();
            if (entry.kind != MenuEntryKind.ContentFragment || details == null
                    || (details.getScope() == NavigationScope.Patient) != patientContext) {
                continue;
            }
            AccessLevel access = entry.getAccessibility(settings);
            if (access != AccessLevel.Unavailable) {
                menus.put(entry, access);
            }
        }
        return menus;
    }

    /**
     * The entry a module's security point number stands for (the entries are numbered in menu
     * order), when the user may use it in the patient's chart (patientContext) or the user's own
     * menu; null otherwise.
     */
    public static MenuEntry findMenuFromSecurityPoint(EpicSettings settings, int code, boolean patientContext) {
        MenuEntry entry = code >= 0 && code < values().length ? values()[code] : null;
        return entry != null && getAccessibleMenus(settings, patientContext).get(entry) == AccessLevel.Enabled ? entry : null;
    }

    /**
     * What the activity log names the entry with this enum name: its screen's activity name, or
     * its key when the screen names none.
     */
    public static String getActivityDescriptor(String name) {
        MenuEntry entry = valueOf(name);
        NavigationDetails details = entry.getDetails();
        String activityName = details != null ? details.getActivityName() : null;
        return activityName != null ? activityName : entry.key;
    }
}
