/*
 * A barcode receiver that can also offer camera scanning: BarcodeReader asks it to show its camera
 * scan button when it starts receiving while a camera scanner is enabled.
 */
package com.brivitra.barcoding;

public interface CameraBarcodeScanInterface extends BarcodeScanInterface {
    void showCameraScanningButton();
}
