/*
 * Leaf node of the configuration tree that adds a server address and a map of key/value custom
 * settings. The static helpers read boolean login and barcoding flags from those custom settings
 * and fall back to a caller default when the environment or key is absent. getUrl turns the
 * address into a base URL, and getAuthType maps a numeric custom setting onto AuthType.
 */
package app.config;

import app.core.environment.AppEnvironment;
import com.brivitra.util.UrlRewriter;
import com.brivitra.util.serialization.ElementReader;
import com.brivitra.util.serialization.ValueParser;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class Environment extends ConfigNode<Environment> implements Serializable {
    private final HashMap<String, String> customSettings = new HashMap<>();
    private String address;

    public static enum AuthType {
        DEFAULT,
        OAUTH2;

    }

    public static boolean allowsCameraScanning(Environment environment, boolean defaultValue) {
        return Environment.getBooleanSetting(environment, "BARCODING.ALLOW_CAMERA_SCANNING", defaultValue);
    }

    /**
     * The key the environment's barcode settings are saved under in the app's preferences: its GUID.
     */
    public String getBarcodeSettingsKey() {
        return getGuid();
    }

    public static boolean isRevealPasswordDisabled(Environment environment, boolean defaultValue) {
        return Environment.getBooleanSetting(environment, "LOGIN.DISABLE_REVEAL_PASSWORD", defaultValue);
    }

    public static boolean displaysUserId(Environment environment, boolean defaultValue) {
        return Environment.getBooleanSetting(environment, "LOGIN.DISPLAY_USER_ID", defaultValue);
    }

    /**
     * A null environment and a missing key both yield defaultValue. Once a key is present, its
     * text goes to ValueParser.parseBoolean and the default is not used.
     */
    private static boolean getBooleanSetting(Environment environment, String setting, boolean defaultValue) {
        String rval = null;
        if (environment != null) {
            rval = (String)environment.getCustomSettings().get(setting);
        }
        return rval != null ? ValueParser.parseBoolean(rval) : defaultValue;
    }

    // Reads Key/Value pairs; entries with an empty key are ignored.
    private void readCustomSettings(ElementReader r) {
        r.beginElement();
        while (r.hasNext()) {
            if (r.getName().equals("Key")) {
                String key = r.readString();
                // After an empty key the loop goes on, and a following Value element, which is not
                // a Key, is skipped on the next pass.
                if (key.length() == 0) continue;
                String value = "";
                // Value is optional. When the next element is not Value, the key maps to an empty
                // string and that element is left for the next pass.
                if (r.getName().equals("Value")) {
                    value = r.readString();
                }
                customSettings.put(key, value);
                continue;
            }
            r.skip();
        }
        r.endElement();
    }

    public static boolean remembersLastUser(Environment environment, boolean defaultValue) {
        return Environment.getBooleanSetting(environment, "LOGIN.REMEMBER_LAST_USER", defaultValue);
    }

    @Override
    public Environment findByGuid(String guid) {
        // Matches only this node. A null argument throws NullPointerException, while a null guid
        // on this node gives null.
        if (guid.equals(this.getGuid())) {
            return this;
        }
        return null;
    }

    @Override
    public NodeType getType() {
        return NodeType.Environment;
    }

    @Override
    protected void readExtra(ElementReader r) {
        switch (r.getName()) {
            case "Address": {
                address = r.readString();
                break;
            }
            case "CustomSettings": {
                this.readCustomSettings(r);
                break;
            }
            default: {
                r.skip();
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public AuthType getAuthType() {
        String authTypeStr = this.getCustomSettings().get("LOGIN.AUTH_TYPE");
        if (authTypeStr != null) {
            // The setting must be an integer, and non-numeric text throws NumberFormatException.
            // It is compared with the enum ordinal, so 1 gives OAUTH2 and any other number gives
            // DEFAULT; reordering AuthType changes this mapping.
            int authType = Integer.parseInt(authTypeStr);
            if (authType == AuthType.OAUTH2.ordinal()) {
                return AuthType.OAUTH2;
            }
        }
        return AuthType.DEFAULT;
    }

    public URL getUrl() {
        String address = this.address;
        // Drop the listener endpoint but keep its leading slash.
        if (address.endsWith("/httplistener.ashx")) {
            // The suffix is 18 characters and 17 are removed, so an address ending in
            // /app/httplistener.ashx ends in /app/. The address must be set before this call,
            // because a null address throws at endsWith.
            address = address.substring(0, address.length() - 17);
        } else if (!address.endsWith("/")) {
            address = address + "/";
        }
        URL url = null;
        try {
            url = new URL(address);
        }
        catch (MalformedURLException e) {
            // A malformed address is only logged, which leaves url null.
            e.printStackTrace();
        }
        // In a hosted environment the URL passes through UrlRewriter before it is returned.
        if (AppEnvironment.current().isHosted() == true) {
            url = UrlRewriter.rewrite(url);
        }
        return url;
    }

    public HashMap<String, String> getCustomSettings() {
        return customSettings;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Sets guid, name, address and description in one call, so an environment can be built without
     * parsing.
     */
    public void configure(String guid, String name, String description, String address) {
        this.setGuid(guid);
        this.setName(name);
        this.setAddress(address);
        this.setDescription(description);
    }

    @Override
    public Environment asEnvironment() {
        return this;
    }
}
