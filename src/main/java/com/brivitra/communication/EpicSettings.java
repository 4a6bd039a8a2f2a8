/*
 * The signed-in session's settings: session token and timeout, the server's info, the user, and
 * objects shared for the session's length (sharedObject). Department settings are layered over
 * the root settings of the login: what a department does not set is read from its root.
 */
package com.brivitra.communication;

import com.brivitra.haiku.communication.model.HaikuCapability;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EpicSettings implements Serializable {
    private final EpicSettings root;
    private String sessionToken;
    private int sessionTimeout;
    private ServerInfo serverInfo;
    private String userID;
    private String loginID;
    private String userName;
    private final HashMap<String, String> settings = new HashMap<>();
    private transient Map<Class<?>, Object> sharedObjects;

    public EpicSettings(EpicSettings root) {
        this.root = root;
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
    }

    /** Moves the session's shared objects (caches, holders) from one settings to another. */
    public static void copyContextualObjects(EpicSettings from, EpicSettings to) {
        if (from == null || to == null || from.sharedObjects == null) return;
        synchronized (to) {
            if (to.sharedObjects == null) to.sharedObjects = new HashMap<>();
            to.sharedObjects.putAll(from.sharedObjects);
        }
    }

    /** A named setting of the user or department, or of the root when this level lacks it. */
    public String getSetting(String name) {
        String value = settings.get(name);
        return value != null || root == null ? value : root.getSetting(name);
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

    public boolean hasCapability(HaikuCapability capability) {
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

    /** The session's one instance of the class, made on first use (the class needs a no-argument constructor). */
    public synchronized <T> T sharedObject(Class<T> type) {
        if (sharedObjects == null) sharedObjects = new HashMap<>();
        Object o = sharedObjects.get(type);
        if (o == null) {
            o = Command.newInstance(type);
            sharedObjects.put(type, o);
        }
        return type.cast(o);
    }
}
