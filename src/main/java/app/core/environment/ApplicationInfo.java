/*
 * The app as the server is told about it at sign-in: name, type id, version, build flags, whether
 * its notifications are managed (manifest meta-data "notificationsManaged"), this installation's
 * id, and the device it runs on.
 */
package app.core.environment;

/**
 * An immutable value built by AppEnvironment.initialize. Several getter pairs, such as getId and
 * getApplicationId, return the same field.
 */
public final class ApplicationInfo {
    private final String name;
    /**
     * Holds the application type id read from the "applicationTypeId" meta-data.
     */
    private final int id;
    private final String version;
    private final String installId;
    /**
     * Holds the device's ANDROID_ID, or the install id when the platform gives none.
     */
    private final String deviceIdentifier;
    private final String deviceName;
    private final String osVersion;
    private final String urlScheme;
    /**
     * AppEnvironment fills this from its internalBuild flag.
     */
    private final boolean prereleaseBuild;
    private final boolean debugBuild;
    private final boolean notificationsManaged;

    /**
     * Package-private, so only code in app.core.environment can create one.
     */
    ApplicationInfo(String name, int id, String version, String installId, String deviceIdentifier,
                    String deviceName, String osVersion, String urlScheme,
                    boolean prereleaseBuild, boolean debugBuild, boolean notificationsManaged) {
        this.name = name;
        this.id = id;
        this.version = version;
        this.installId = installId;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.urlScheme = urlScheme;
        this.prereleaseBuild = prereleaseBuild;
        this.debugBuild = debugBuild;
        this.notificationsManaged = notificationsManaged;
    }

    // An internal (not released) build.
    public boolean isPrereleaseBuild() {
        return prereleaseBuild;
    }

    public boolean isDebugBuild() {
        return debugBuild;
    }

    public boolean isNotificationsManaged() {
        return notificationsManaged;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getApplicationId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getInstallId() {
        return installId;
    }

    /**
     * Returns the same value as getInstallId.
     */
    public String getInstallationID() {
        return installId;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Read from the "urlScheme" meta-data, and empty when it is absent.
     */
    public String getUrlScheme() {
        return urlScheme;
    }
}
