/*
 * A source of scans other than the device's own scanner: the camera, decoding through the decoder
 * named by the barcode settings. While the scan view is open its listener gets each scan; without
 * a listener scans go to BarcodeReader like hardware scans.
 */
package com.brivitra.barcoding.scanners;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.barcoding.BarcodeSettings;
import com.brivitra.barcoding.camera.CameraDecoder;

public final class BarcodeScanner {
    public enum ScannerType {
        Hardware,
        Camera
    }

    private final BarcodeSettings settings;
    private final CameraDecoder decoder;
    private volatile BarcodeScanInterface listener;

    private BarcodeScanner(BarcodeSettings settings) {
        this.settings = settings;
        this.decoder = new CameraDecoder(settings.getLicenseKey(), new CameraDecoder.Callback() {
            @Override
            public void onDecoded(String text) {
                scanned(text);
            }
        });
    }

    // A started camera scanner, or null when its decoder does not start (no licence key).
    public static BarcodeScanner startCamera(BarcodeSettings settings) {
        final BarcodeScanner scanner = new BarcodeScanner(settings);
        return scanner.decoder.start() ? scanner : null;
    }

    public void stop() {
        decoder.stop();
    }

    public ScannerType getType() {
        return ScannerType.Camera;
    }

    public BarcodeSettings getSettings() {
        return settings;
    }

    public void setListener(BarcodeScanInterface listener) {
        this.listener = listener;
    }

    private void scanned(String barcode) {
        final BarcodeScanInterface current = listener;
        if (current != null) {
            current.barcodeReceived(barcode);
        } else {
            BarcodeReader.barcodeScanned(barcode);
        }
    }
}
