/*
 * What the running app is: its name, version, type and build flags, read once from the package
 * when the application starts (initialize). The flags and the type id come from the manifest's
 * application meta-data ("demoBuild", "internalBuild", "debugLogging", "applicationTypeId",
 * "cameraScanningEnabled", and "patientTerm", the app's word for a patient); a debug build is a
 * debuggable package. The installation id is made once and kept in the app's
 * preferences. Also the app's log, which writes to logcat when logging is on.
 */
package app.core.environment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.brivitra.util.UrlRewriter;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps two static snapshots, current and applicationInfo, which initialize replaces together.
 * Until initialize runs, every getter returns placeholder values: empty strings, type 0 and all
 * flags false.
 */
public final class AppEnvironment {
    /**
     * Volatile, so a thread that reads after initialize has assigned it sees the new instance.
     */
    private static volatile AppEnvironment current = new AppEnvironment("", "", 0, false, false, false, false, false, "");
    /**
     * The placeholder already carries the real device model and OS release, but its install and
     * device ids are empty.
     */
    private static volatile ApplicationInfo applicationInfo = new ApplicationInfo("", 0, "", "", "", Build.MODEL, Build.VERSION.RELEASE, "", false, false, false);
    /**
     * DeviceInfo and OperatingSystem hold no fields and read the platform on each call, so one
     * shared instance of each serves every caller.
     */
    private static final DeviceInfo DEVICE_INFO = new DeviceInfo();
    private static final OperatingSystem OPERATING_SYSTEM = new OperatingSystem();

    private final String applicationName;
    private final String versionName;
    private final int applicationTypeId;
    private final boolean demoBuild;
    private final boolean debugBuild;
    private final boolean internalBuild;
    private final boolean debugLogging;
    private final boolean cameraScanningEnabled;
    private final String patientTerm;

    private AppEnvironment(String applicationName, String versionName, int applicationTypeId, boolean demoBuild,
                           boolean debugBuild, boolean internalBuild, boolean debugLogging,
                           boolean cameraScanningEnabled, String patientTerm) {
        this.applicationName = applicationName;
        this.versionName = versionName;
        this.applicationTypeId = applicationTypeId;
        this.demoBuild = demoBuild;
        this.debugBuild = debugBuild;
        this.internalBuild = internalBuild;
        this.debugLogging = debugLogging;
        this.cameraScanningEnabled = cameraScanningEnabled;
        this.patientTerm = patientTerm;
    }

    /**
     * Must run before the rest of the app reads the environment. current is assigned before
     * applicationInfo because the latter copies current's fields. If the package lookup fails, the
     * failure is only logged and the defaults below apply.
     */
    public static AppEnvironment initialize(Context context) {
        final android.content.pm.ApplicationInfo info = context.getApplicationInfo();
        String versionName = "";
        Bundle metaData = null;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName keeps the empty string.
            if (packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
            }
            metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.w("AppEnvironment", e);
        }
        // Without meta-data, an empty Bundle makes every lookup below return its default (0, false
        // or the empty string).
        if (metaData == null) {
            metaData = new Bundle();
        }
        // Falls back to the package name when the label is null.
        final CharSequence label = info.loadLabel(context.getPackageManager());
        // Only the debug flag comes from the package's FLAG_DEBUGGABLE bit. Every other flag is
        // read from the meta-data.
        current = new AppEnvironment(label == null ? context.getPackageName() : label.toString(), versionName,
                metaData.getInt("applicationTypeId", 0), metaData.getBoolean("demoBuild", false),
                (info.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0, metaData.getBoolean("internalBuild", false),
                metaData.getBoolean("debugLogging", false), metaData.getBoolean("cameraScanningEnabled", false),
                metaData.getString("patientTerm", ""));
        // The install id is generated once as a random UUID and stored under "installId", so later
        // calls and later launches reuse it. apply writes it asynchronously.
        final SharedPreferences prefs = context.getSharedPreferences("AppEnvironment", Context.MODE_PRIVATE);
        String installId = prefs.getString("installId", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("installId", installId).apply();
        }
        // When the platform returns no ANDROID_ID, the install id is used as the device identifier
        // instead.
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The prerelease flag of ApplicationInfo is this instance's internalBuild flag.
        applicationInfo = new ApplicationInfo(current.applicationName, current.applicationTypeId, current.versionName, installId,
                deviceId == null ? installId : deviceId, Build.MODEL, Build.VERSION.RELEASE, metaData.getString("urlScheme", ""),
                current.internalBuild, current.debugBuild, metaData.getBoolean("notificationsManaged", false));
        return current;
    }

    /**
     * current, getInstance and instance all return the same snapshot.
     */
    public static AppEnvironment current() {
        return current;
    }

    public static AppEnvironment getInstance() {
        return current;
    }

    public static AppEnvironment instance() {
        return current;
    }

    public static ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static ApplicationInfo applicationInfo() {
        return applicationInfo;
    }

    public static DeviceInfo getDeviceInfo() {
        return DEVICE_INFO;
    }

    public static OperatingSystem getOperatingSystem() {
        return OPERATING_SYSTEM;
    }

    /**
     * Reads the static applicationInfo rather than a field of this instance, so it is empty before
     * initialize.
     */
    public String getInstallId() {
        return applicationInfo.getInstallId();
    }

    // Buffers a stream the app reads its own files from.
    public static InputStream wrap(InputStream in) {
        // A stream that is already a BufferedInputStream is returned as is, which avoids buffering
        // it twice.
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getAppName() {
        return applicationName;
    }

    public String getDisplayName() {
        return applicationName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersion() {
        return versionName;
    }

    public int getApplicationTypeId() {
        return applicationTypeId;
    }

    public int getAppType() {
        return applicationTypeId;
    }

    public int getAppTypeValue() {
        return applicationTypeId;
    }

    public boolean isDemoBuild() {
        return demoBuild;
    }

    public boolean isDemoVendorEnabled() {
        return demoBuild;
    }

    public boolean isDebugBuild() {
        return debugBuild;
    }

    public boolean isDebug() {
        return debugBuild;
    }

    public boolean isInternal() {
        return internalBuild;
    }

    public boolean isInternalBuild() {
        return internalBuild;
    }

    /**
     * True for a debuggable package even when the debugLogging meta-data is false.
     */
    public boolean isLoggingEnabled() {
        return debugBuild || debugLogging;
    }

    public boolean isDebugLoggingEnabled() {
        return debugLogging;
    }

    public boolean isDebugLogging() {
        return debugLogging;
    }

    public boolean isCameraScanningEnabled() {
        return cameraScanningEnabled;
    }

    public String getPatientTerm() {
        return patientTerm;
    }

    // Hosted: the server URLs are pointed at the host the app runs against (see UrlRewriter).
    public boolean isHosted() {
        // Depends only on UrlRewriter.getHost returning a non-null value.
        return UrlRewriter.getHost() != null;
    }

    /**
     * Only info messages depend on isLoggingEnabled. Warnings and errors below are always logged.
     */
    public static void i(String tag, String message) {
        if (current.isLoggingEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void logError(Throwable error) {
        Log.e("AppEnvironment", String.valueOf(error.getMessage()), error);
    }
}
