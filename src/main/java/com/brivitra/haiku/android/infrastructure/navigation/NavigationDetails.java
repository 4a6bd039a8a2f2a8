/*
 * Describes the screen a menu entry opens: its key (route), title and icons, whether it works in a
 * patient's chart or for the user, the fragment that shows it and the access the user needs.
 * Features describe their screens with a subclass and register it; MenuEntry.getDetails finds it
 * by key. Subclasses name the same facts in different words (route name, identifier or navigation
 * key; title resource, id or res id...), so each fact reads the first one a subclass gives.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NavigationDetails {
    private static final Map<String, NavigationDetails> registry = new LinkedHashMap<>();

    /**
     * Registers the screen under its key; a later registration for the key replaces the earlier.
     */
    public static synchronized void register(NavigationDetails details) {
        registry.put(details.getKey().toLowerCase(), details);
    }

    public static synchronized NavigationDetails forKey(String key) {
        return key != null ? registry.get(key.toLowerCase()) : null;
    }

    public static synchronized List<NavigationDetails> getRegistered() {
        return new ArrayList<>(registry.values());
    }

    public abstract Class<? extends Fragment> getFragmentClass();

    private static String first(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static int first(int... values) {
        for (int value : values) {
            if (value != 0) {
                return value;
            }
        }
        return 0;
    }

    public String getKey() {
        return first(getRouteName(), getIdentifier(), getNavigationKey());
    }

    /**
     * Whether a deep link may go below the screen's own path ("/key/more"); a screen that says
     * nothing takes its own path only.
     */
    public boolean supportsDeepLinkPaths() {
        return false;
    }

    public String getRouteName() {
        return null;
    }

    public String getIdentifier() {
        return null;
    }

    public String getNavigationKey() {
        return null;
    }

    public int getTitleResource() {
        return first(getTitleResId(), getTitleId());
    }

    public int getTitleResId() {
        return 0;
    }

    public int getTitleId() {
        return 0;
    }

    public int getSubtitleResId() {
        return 0;
    }

    public int getDescriptionId() {
        return getDescriptionResId();
    }

    public int getDescriptionResId() {
        return 0;
    }

    /**
     * The description shown for the entry when it is enabled or not.
     */
    public int getDescriptionId(boolean isEnabled) {
        return getDescriptionId();
    }

    /**
     * The layouts of the entry's menu row; 0 for the menu's default row.
     */
    public int getPrimaryLayoutResource() {
        return 0;
    }

    public int getSecondaryLayoutResource() {
        return 0;
    }

    /**
     * The view id the entry's menu row gets; 0 for none.
     */
    public int getNavigationId() {
        return 0;
    }

    /**
     * The name of the activity the screen is reported under; the key when the screen gives none.
     */
    public String getActivityName() {
        return getKey();
    }

    public int getIconResource() {
        return first(getIconResId(), getIconId(), getNavigationIconResId());
    }

    public int getIconResId() {
        return 0;
    }

    public int getIconId() {
        return 0;
    }

    public int getNavigationIconResId() {
        return 0;
    }

    /**
     * The icon of the selected entry; the plain icon when the screen gives none.
     */
    public int getSelectedIconResource() {
        return first(getSelectedIconId(), getIconResource());
    }

    public int getSelectedIconId() {
        return 0;
    }

    /**
     * The icon in the menu list; the plain icon when the screen gives none.
     */
    public int getMenuIconResource() {
        return first(getMenuIconId(), getIconResource());
    }

    public int getMenuIconId() {
        return getMenuIconResId();
    }

    public int getMenuIconResId() {
        return 0;
    }

    /**
     * Position among the menu's entries; lower comes first.
     */
    public int getSortOrder() {
        return 0;
    }

    public NavigationScope getScope() {
        return getNavigationScope();
    }

    public NavigationScope getNavigationScope() {
        return getNavigationContext() == NavigationContext.User ? NavigationScope.User : NavigationScope.Patient;
    }

    public NavigationContext getNavigationContext() {
        return getNavigationType() == NavigationType.User ? NavigationContext.User : NavigationContext.Patient;
    }

    public NavigationType getNavigationType() {
        return getCategory() == NavigationCategory.User ? NavigationType.User : NavigationType.Patient;
    }

    public NavigationCategory getCategory() {
        return getTargetType() == NavigationTargetType.User ? NavigationCategory.User : NavigationCategory.Patient;
    }

    /**
     * The menus (the patient's chart or the user's own) that offer the screen: its category's.
     */
    public Set<NavigationCategory> getSupportedContexts() {
        return EnumSet.of(getCategory());
    }

    /**
     * The provider that runs the commands sent to the screen (MenuEntryProvider); null for a screen
     * that takes none.
     */
    public CommandProvider getCommandProvider() {
        return null;
    }

    public NavigationTargetType getTargetType() {
        return NavigationTargetType.Patient;
    }

    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        return getAccessibility(provider);
    }

    public AccessLevel getAccessibility(ActivityRequirementsProvider provider) {
        return getRequiredAccessibility(provider);
    }

    /**
     * A screen that names no security point is open to every user who can reach the menu.
     */
    public AccessLevel getRequiredAccessibility(ActivityRequirementsProvider provider) {
        return AccessLevel.Enabled;
    }
}
