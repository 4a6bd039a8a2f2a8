/*
 * Hands scanned barcodes to the screen that receives them. The device's scanner reports a scan as
 * a broadcast (ACTION_SCAN with the text in EXTRA_BARCODE), received once setContext has been
 * given the application; a camera scanner reports through barcodeScanned. Each scan goes on the
 * main thread to the application when it is a BarcodeScanInterface, then to the receiver set by
 * startReceivingBarcodes (one at a time; stopReceivingBarcodes clears it). Camera scanning is
 * enabled from the environment's barcode settings when the environment allows it.
 */
package com.brivitra.barcoding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.barcoding.scanners.BarcodeScanner;

public final class BarcodeReader {
    public static final String ACTION_SCAN = "com.brivitra.barcoding.SCAN";
    public static final String EXTRA_BARCODE = "barcode";

    private static Context context;
    private static BroadcastReceiver receiver;
    private static BarcodeScanInterface listener;
    private static BarcodeScanner cameraScanner;
    private static boolean allowCameraScanning;
    private static int demoVendor;

    private BarcodeReader() {
    }

    public static synchronized void setContext(Context context) {
        if (BarcodeReader.context != null && receiver != null) {
            try {
                BarcodeReader.context.unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e) {
                // The earlier context is gone, and its receiver with it.
            }
        }
        BarcodeReader.context = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                final String barcode = intent.getStringExtra(EXTRA_BARCODE);
                if (barcode != null) {
                    barcodeScanned(barcode);
                }
            }
        };
        final IntentFilter filter = new IntentFilter(ACTION_SCAN);
        // The scanner's service is another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static synchronized Context getContext() {
        return context;
    }

    /**
     * Shows the receiver's camera scan button when it offers one and a camera scanner is on.
     */
    public static void startReceivingBarcodes(BarcodeScanInterface receiver) {
        synchronized (BarcodeReader.class) {
            listener = receiver;
        }
        if (receiver instanceof CameraBarcodeScanInterface && currentCameraScanner() != null) {
            ((CameraBarcodeScanInterface) receiver).showCameraScanningButton();
        }
    }

    public static synchronized void stopReceivingBarcodes() {
        listener = null;
    }

    // A scan from any scanner; delivered on the main thread.
    public static void barcodeScanned(final String barcode) {
        final Runnable delivery = new Runnable() {
            @Override
            public void run() {
                final Context app;
                final BarcodeScanInterface current;
                synchronized (BarcodeReader.class) {
                    app = context;
                    current = listener;
                }
                if (app instanceof BarcodeScanInterface) {
                    ((BarcodeScanInterface) app).barcodeReceived(barcode);
                }
                if (current != null && current != app) {
                    current.barcodeReceived(barcode);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }

    public static synchronized boolean isCameraScanningAllowed() {
        return allowCameraScanning;
    }

    public static synchronized void setAllowCameraScanning(boolean allow) {
        allowCameraScanning = allow;
        if (!allow && cameraScanner != null) {
            cameraScanner.stop();
            cameraScanner = null;
        }
    }

    /**
     * Starts camera scanning with the settings when the environment allows it, the settings name
     * a decoder and the device has no integrated scanner; otherwise camera scanning stays off.
     * Returns whether a camera scanner is on.
     */
    public static synchronized boolean tryEnablingCameraScanning(BarcodeSettings settings, boolean allowed) {
        setAllowCameraScanning(allowed);
        if (cameraScanner != null) {
            cameraScanner.stop();
            cameraScanner = null;
        }
        if (allowed && settings != null && settings.getDecoderType() != CameraScanningDecoderType.Unknown
                && !TargetPlatform.isOnRoverIntegratedScanningTargetPlatform()) {
            cameraScanner = BarcodeScanner.startCamera(settings);
        }
        return cameraScanner != null;
    }

    public static synchronized BarcodeScanner currentCameraScanner() {
        return cameraScanner;
    }

    public static synchronized BarcodeScanner.ScannerType getScannerType() {
        return cameraScanner != null ? BarcodeScanner.ScannerType.Camera : BarcodeScanner.ScannerType.Hardware;
    }

    // The demo build's choice of camera decoder: 0 is the first decoder, and so on.
    public static synchronized void setDemoVendor(int vendor) {
        demoVendor = vendor;
    }

    static synchronized CameraScanningDecoderType getDemoVendorDecoderType() {
        return CameraScanningDecoderType.fromValue(demoVendor + 1);
    }
}
