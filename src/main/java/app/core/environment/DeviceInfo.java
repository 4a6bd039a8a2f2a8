/*
 * The device the app runs on: its kind, model, maker, barcode scanner and time zone.
 */
package app.core.environment;

import android.os.Build;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.TargetPlatform;

import java.util.TimeZone;

public final class DeviceInfo {
    // A handheld with an integrated scanner, or any other Android device.
    public String getType() {
        return TargetPlatform.isOnRoverIntegratedScanningTargetPlatform() ? "Handheld" : "Android";
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getScanner() {
        return BarcodeReader.getScannerType().name();
    }

    // The system build the scanner runs with.
    public String getScannerFirmware() {
        return Build.DISPLAY;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
