/*
 * The signed-in session's settings: session token and timeout, the server's info, the user,
 * named settings, and objects shared for the life of a settings level (sharedObject). Settings
 * form a tree: the login's root, departments under it, patients under a department
 * (ContextType); what a level does not set is read from its parent, and a SharedObject or
 * ContextBinding is kept at the level it binds to. A level may carry the providers that answer
 * its security points, menu actions and features.
 */
package com.brivitra.communication;

import com.brivitra.core.DepartmentRecord;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;
import com.brivitra.util.BasicSettingsProvider;
import com.brivitra.util.Capability;
import com.brivitra.util.CapabilityProvider;
import com.brivitra.util.Feature;
import com.brivitra.util.MenuAction;
import com.brivitra.util.MenuActionProvider;
import com.brivitra.util.SecurityPoint;
import com.brivitra.util.SecurityPointProvider;
import com.brivitra.util.provider.CopyableMenuActionProvider;
import com.brivitra.util.provider.CopyableSecurityPointProvider;
import com.brivitra.util.provider.CopyableSettingsProvider;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpicSettings implements ActivityRequirementsProvider, CapabilityProvider, SecurityPointProvider,
        MenuActionProvider, Serializable {
    private final EpicSettings root;
    private final ContextType type;
    private transient List<WeakReference<EpicSettings>> children;
    private String sessionToken;
    private int sessionTimeout;
    private ServerInfo serverInfo;
    private String userID;
    private String loginID;
    private String userName;
    private final HashMap<String, String> settings = new HashMap<>();
    private final HashMap<String, AccessLevel> securityPoints = new HashMap<>();
    private DepartmentRecord department;
    private CopyableSecurityPointProvider securityPointProvider;
    private CopyableMenuActionProvider menuActionProvider;
    private CopyableSettingsProvider settingsProvider;
    private transient Map<Class<?>, Object> sharedObjects;

    /** Settings one level under the given parent (none: the root of a login). */
    public EpicSettings(EpicSettings root) {
        this(root, root == null ? ContextType.ROOT : root.type == ContextType.ROOT ? ContextType.DEPARTMENT : ContextType.PATIENT,
                null, null, null, null, null);
    }

    /** A level of the given type under the parent, with its settings and the providers that answer for it. */
    public EpicSettings(EpicSettings root, ContextType type, Map<String, String> settings,
                        CopyableSecurityPointProvider securityPoints, CopyableMenuActionProvider menuActions,
                        CopyableSettingsProvider settingsProvider, DepartmentRecord department) {
        this.root = root;
        this.type = type;
        if (root != null) {
            if (root.children == null) root.children = new ArrayList<>();
            root.children.add(new WeakReference<>(this));
        }
        if (settings != null) this.settings.putAll(settings);
        this.securityPointProvider = securityPoints;
        this.menuActionProvider = menuActions;
        this.settingsProvider = settingsProvider;
        this.department = department;
    }

    public ContextType getType() {
        return type;
    }

    /** These settings or the nearest parent of the given level; null when there is none. */
    public EpicSettings getSettingsOfType(ContextType type) {
        for (EpicSettings s = this; s != null; s = s.root) {
            if (s.type == type) return s;
        }
        return null;
    }

    /** A copy of these department settings, layered over another root. */
    public EpicSettings(EpicSettings settings, EpicSettings root) {
        this(root);
        this.sessionToken = settings.sessionToken;
        this.sessionTimeout = settings.sessionTimeout;
        this.serverInfo = settings.serverInfo;
        this.userID = settings.userID;
        this.loginID = settings.loginID;
        this.userName = settings.userName;
        this.settings.putAll(settings.settings);
        this.securityPoints.putAll(settings.securityPoints);
        this.department = settings.department;
        this.securityPointProvider = settings.securityPointProvider == null ? null : settings.securityPointProvider.copy();
        this.menuActionProvider = settings.menuActionProvider == null ? null : settings.menuActionProvider.copy();
        this.settingsProvider = settings.settingsProvider == null ? null : settings.settingsProvider.copy();
    }

    /** Moves the session's shared objects (caches, holders) from one settings to another. */
    public static void copyContextualObjects(EpicSettings from, EpicSettings to) {
        if (from == null || to == null || from.sharedObjects == null) return;
        synchronized (to.getRoot()) {
            if (to.sharedObjects == null) to.sharedObjects = new HashMap<>();
            to.sharedObjects.putAll(from.sharedObjects);
        }
    }

    /** A named setting of the user or department, or of the root when this level lacks it. */
    public String getSetting(String name) {
        String value = settings.get(name);
        return value != null || root == null ? value : root.getSetting(name);
    }

    /** The department these settings are for, or their parent's. */
    public DepartmentRecord getDepartment() {
        return department != null || root == null ? department : root.getDepartment();
    }

    public void setDepartment(DepartmentRecord department) {
        this.department = department;
    }

    /**
     * The user's access to a security point (as set by the point's name, else as this level's
     * provider answers); a level that does not make it available leaves it to its parent, and it
     * is unavailable when neither this level nor a parent gives it.
     */
    @Override
    public AccessLevel getAccessibility(SecurityPoint securityPoint) {
        AccessLevel level = securityPoints.get(String.valueOf(securityPoint));
        if (level == null && securityPointProvider != null) level = securityPointProvider.getAccessibility(securityPoint);
        return level != null && level != AccessLevel.Unavailable ? level : root != null ? root.getAccessibility(securityPoint) : AccessLevel.Unavailable;
    }

    /** A menu action as the nearest level with a menu action provider answers; else unavailable. */
    @Override
    public AccessLevel getAccessibility(MenuAction action) {
        return menuActionProvider != null ? menuActionProvider.getAccessibility(action)
                : root != null ? root.getAccessibility(action) : AccessLevel.Unavailable;
    }

    public void setAccessibility(SecurityPoint securityPoint, AccessLevel level) {
        securityPoints.put(String.valueOf(securityPoint), level);
    }

    /**
     * A feature as the nearest level's settings provider that makes it available answers; without
     * one, it is on when its Feature_<key> setting is "1" at this level or a parent's.
     */
    public AccessLevel getAccessibility(Feature feature) {
        for (EpicSettings s = this; s != null; s = s.root) {
            AccessLevel level = s.settingsProvider != null ? s.settingsProvider.getAccessibility(feature) : null;
            if (level != null && level != AccessLevel.Unavailable) return level;
        }
        HashMap<String, String> all = new HashMap<>();
        for (EpicSettings s = this; s != null; s = s.root) {
            for (Map.Entry<String, String> e : s.settings.entrySet()) {
                if (!all.containsKey(e.getKey())) all.put(e.getKey(), e.getValue());
            }
        }
        ServerInfo info = getServerInfo();
        return new BasicSettingsProvider(all, info == null ? null : info.getVersion()).getAccessibility(feature);
    }

    public boolean hasSetting(String name) {
        return settings.containsKey(name) || root != null && root.hasSetting(name);
    }

    public void putSetting(String name, String value) {
        settings.put(name, value);
    }

    public EpicSettings getRoot() {
        return root == null ? this : root.getRoot();
    }

    public String getSessionToken() {
        return sessionToken != null || root == null ? sessionToken : root.getSessionToken();
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /** The session's idle timeout as the server gave it. */
    public int getSessionTimeout() {
        return sessionTimeout != 0 || root == null ? sessionTimeout : root.getSessionTimeout();
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public ServerInfo getServerInfo() {
        return serverInfo != null || root == null ? serverInfo : root.getServerInfo();
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    @Override
    public boolean hasCapability(Capability capability) {
        ServerInfo info = getServerInfo();
        return info != null && info.hasCapability(capability);
    }

    public String getUserID() {
        return userID != null || root == null ? userID : root.getUserID();
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLoginID() {
        return loginID != null || root == null ? loginID : root.getLoginID();
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getUserName() {
        return userName != null || root == null ? userName : root.getUserName();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The one instance of the class for this level, made on first use (the class needs a
     * no-argument constructor). A SharedObject or ContextBinding lives with the nearest settings of
     * the level it binds to (here when there is none); any other object lives here. Either is seen
     * by every level under its own.
     */
    public <T> T sharedObject(Class<T> type) {
        synchronized (getRoot()) {
            for (EpicSettings s = this; s != null; s = s.root) {
                Object o = s.sharedObjects == null ? null : s.sharedObjects.get(type);
                if (o != null && (s == this || boundLevel(o) == null || boundLevel(o) == s.type)) {
                    return type.cast(o);
                }
            }
            T o = Command.newInstance(type);
            EpicSettings owner = boundLevel(o) == null ? null : getSettingsOfType(boundLevel(o));
            if (owner == null) owner = this;
            if (owner.sharedObjects == null) owner.sharedObjects = new HashMap<>();
            owner.sharedObjects.put(type, o);
            return o;
        }
    }

    private static ContextType boundLevel(Object o) {
        return o instanceof SharedObject ? ContextType.valueOf(((SharedObject) o).getBoundContextType().name())
                : o instanceof ContextBinding ? ((ContextBinding) o).getBoundContextType() : null;
    }

    /** Applies the updater to every shared object of the class in this login's whole tree. */
    public <T> void updateSharedObjectsOfType(Class<T> type, SharedObjectUpdater<T> updater) {
        getRoot().updateTree(type, updater);
    }

    private <T> void updateTree(Class<T> type, SharedObjectUpdater<T> updater) {
        Object o = sharedObjects == null ? null : sharedObjects.get(type);
        if (o != null) updater.update(type.cast(o));
        if (children == null) return;
        for (WeakReference<EpicSettings> child : new ArrayList<>(children)) {
            EpicSettings s = child.get();
            if (s != null) s.updateTree(type, updater);
        }
    }
}
