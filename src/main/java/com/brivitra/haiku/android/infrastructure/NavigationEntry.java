/*
 * One place the user can navigate to: a menu entry, or a kind of navigation that is not a screen
 * (a deep link, leaving the patient, logging out...), or a drawer action that a menu provider
 * built (kind Action, with the action's key, title and access). Two entries are equal when they
 * lead to the same menu entry or action.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.menu.MenuItemModel;
import com.brivitra.util.AccessLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.Objects;

public class NavigationEntry implements Serializable {
    private final MenuEntry menuEntry;
    private final MenuEntry.MenuEntryKind kind;
    private AccessLevel access;
    private String actionKey;
    private int title;

    public NavigationEntry(MenuEntry menuEntry) {
        this.menuEntry = menuEntry;
        this.kind = menuEntry.getKind();
    }

    /**
     * An entry the user has the given access to.
     */
    public NavigationEntry(MenuEntry menuEntry, AccessLevel access) {
        this(menuEntry);
        this.access = access;
    }

    public NavigationEntry(MenuEntry.MenuEntryKind kind) {
        this.menuEntry = MenuEntry.forKind(kind);
        this.kind = kind;
    }

    /**
     * A drawer action, under the key the activity switches on.
     */
    public NavigationEntry(MenuItemModel action) {
        this.menuEntry = null;
        this.kind = MenuEntry.MenuEntryKind.Action;
        this.actionKey = action.getKey();
        this.title = action.getTitle();
        this.access = action.getAccessibility();
    }

    /**
     * The entries of the screens the user can reach (MenuEntry.getAccessibleMenus), each with its
     * access.
     */
    public static NavigationEntry[] createAll(EpicSettings settings, boolean patientContext) {
        List<NavigationEntry> entries = new ArrayList<>();
        for (Map.Entry<MenuEntry, AccessLevel> menu : MenuEntry.getAccessibleMenus(settings, patientContext).entrySet()) {
            entries.add(new NavigationEntry(menu.getKey(), menu.getValue()));
        }
        return entries.toArray(new NavigationEntry[0]);
    }

    /**
     * The user's access to the entry's screen when it was given (createAll gives it), otherwise null.
     */
    public AccessLevel getAccess() {
        return access;
    }

    public MenuEntry getMenuEntry() {
        return menuEntry;
    }

    public MenuEntry.MenuEntryKind getKind() {
        return kind;
    }

    public String getKey() {
        return menuEntry != null ? menuEntry.getKey() : actionKey;
    }

    /**
     * The title resource of a drawer action; 0 for the other entries.
     */
    public int getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NavigationEntry && ((NavigationEntry) other).menuEntry == menuEntry
                && ((NavigationEntry) other).kind == kind && Objects.equals(((NavigationEntry) other).actionKey, actionKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(menuEntry, kind, actionKey);
    }
}
