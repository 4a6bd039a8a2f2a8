/*
 * Tells whether the app runs on one of the handhelds it is made for. Handhelds with an integrated
 * scanner are known by their maker; on a debug build the user may override that
 * (InternalOverrideByUser), so the device is treated as a camera-scanning handheld instead.
 */
package com.brivitra.barcoding;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TargetPlatform {
    public static boolean InternalOverrideByUser = false;

    private static final List<String> INTEGRATED_SCANNER_MAKERS = Arrays.asList("zebra technologies", "honeywell", "datalogic");

    private TargetPlatform() {
    }

    public static boolean isOnRoverTargetPlatform() {
        return isOnRoverIntegratedScanningTargetPlatform() || isOnRoverCameraScanningTargetPlatform();
    }

    public static boolean isOnRoverIntegratedScanningTargetPlatform() {
        return !InternalOverrideByUser && Build.MANUFACTURER != null
                && INTEGRATED_SCANNER_MAKERS.contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public static boolean isOnRoverCameraScanningTargetPlatform() {
        return InternalOverrideByUser;
    }

    // A low-memory device does not play video content.
    public static Device.Quality getDeviceQuality() {
        final Context context = BarcodeReader.getContext();
        final ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.isLowRamDevice()) {
            return Device.Quality.DoesNotSupportVideoContent;
        }
        return Device.Quality.SupportsVideoContent;
    }
}
