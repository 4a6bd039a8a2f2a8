/*
 * Settings the session passes on when it logs out (for example "PutBack"), collected by the
 * screens of the login and kept for the login's whole life.
 */
package com.brivitra.communication;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogoutSettings extends SharedObject {
    private final Map<String, String> settings = new LinkedHashMap<>();

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.ROOT;
    }

    public void addSetting(String name, String value) {
        settings.put(name, value);
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
