/*
 * Callback run by CameraScanButtonFragment when a Custom button type suppresses its scan view.
 */
package com.brivitra.clinical.controls.barcodescan;

/**
 * The camera scan UI is not displayed.  The activity implementing CameraBarcodeScanInterface is responsible for displaying its own scan button
 */
public interface CustomScanHost
{
    void onScanViewSuppressed();
}
