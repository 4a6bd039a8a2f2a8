/*
 * Exercises BarcodeReader under Robolectric. A hardware scan is simulated by broadcasting the
 * scanner's scan intent with the barcode as an extra and then draining the main looper, so the
 * receiver passed to startReceivingBarcodes gets it before the assertions run. BarcodeReader is
 * driven only through static calls, so each test sets its context before any receiver is
 * registered. The tests also check the camera scanning rules and the stored string form of the
 * settings.
 */
package com.brivitra.barcoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Scans reach the registered receiver as the device's scanner sends them; camera scanning rules. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {
    /**
     * Records what BarcodeReader hands over: each barcode in arrival order, and how many times it
     * asked for the camera scanning button.
     */
    static final class Receiver implements CameraBarcodeScanInterface {
        final List<String> barcodes = new ArrayList<>();
        int buttonShown;

        @Override public void barcodeReceived(String barcode) { barcodes.add(barcode); }

        @Override public void showCameraScanningButton() { buttonShown++; }
    }

    private static void scan(Application app, String barcode) {
        // Idling the main looper delivers the broadcast to registered receivers; without it the
        // assertions would run before the barcode arrives.
        app.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, barcode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHardwareScanReachesTheRegisteredReceiverOnly() {
        Application app = RuntimeEnvironment.getApplication();
        BarcodeReader.setContext(app);
        Receiver receiver = new Receiver();
        BarcodeReader.startReceivingBarcodes(receiver);
        scan(app, "MRN123");
        assertEquals("[MRN123]", receiver.barcodes.toString());

        // After stopping, the second scan must not reach the receiver, so its list keeps only the
        // earlier barcode.
        BarcodeReader.stopReceivingBarcodes();
        scan(app, "MRN456");
        assertEquals(1, receiver.barcodes.size());
    }

    @Test
    public void cameraScanningNeedsPermissionADecoderAndALicenceKey() {
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        BarcodeSettings licensed = new BarcodeSettings(CameraScanningDecoderType.Scandit, "key", "app");
        // The three calls differ in one thing each: the flag false, then an empty licence key,
        // then a key and the flag true; only the last may enable camera scanning.
        assertFalse(BarcodeReader.tryEnablingCameraScanning(licensed, false));
        assertFalse(BarcodeReader.tryEnablingCameraScanning(new BarcodeSettings(CameraScanningDecoderType.Scandit, "", "app"), true));
        assertTrue(BarcodeReader.tryEnablingCameraScanning(licensed, true));

        Receiver receiver = new Receiver();
        BarcodeReader.startReceivingBarcodes(receiver);
        // With camera scanning enabled, registering a receiver asks it once for the camera button,
        // and a camera decode reaches the same receiver as a hardware scan.
        assertEquals(1, receiver.buttonShown);
        com.brivitra.barcoding.camera.CameraDecoder.decode("LOT9");
        assertEquals("[LOT9]", receiver.barcodes.toString());

        // Disallowing camera scanning drops the current camera scanner, and stopping leaves no
        // receiver for later tests.
        BarcodeReader.setAllowCameraScanning(false);
        assertNull(BarcodeReader.currentCameraScanner());
        BarcodeReader.stopReceivingBarcodes();
    }

    @Test
    public void settingsKeepTheirStoredFormAndFallBackToDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored string of three pipe-separated parts comes back unchanged from toString, with 1
        // read as Scandit; text that doesn't parse gives default settings instead of failing.
        BarcodeSettings settings = BarcodeSettings.fromString("1|key|app", app);
        assertEquals(CameraScanningDecoderType.Scandit, settings.getDecoderType());
        assertEquals("1|key|app", settings.toString());
        assertTrue(BarcodeSettings.fromString("garbage", app).shouldUseDefaultSettings());
    }
}
